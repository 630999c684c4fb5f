/*
 * Shows a ranked list of hot search words in a RecyclerView. The list is read once from the shared
 * ad manager when the adapter is built. Each row gets a rank, the keyword, a trend arrow and a
 * "new" marker. A tap on a row passes its keyword to the listener given at construction.
 */
package com.melnodex.duonewslib.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import news.lib.core.Drawables;
import news.lib.core.IdRes;
import news.lib.core.LayoutRes;
import news.lib.core.NewsManager;
import app.util.log.Logger;

import com.melnodex.duonewslib.ad.AdManager;
import com.melnodex.duonewslib.bean.HotWordBean;

import java.util.List;

/**
 * 热搜适配器
 */
public class HotWordAdapter extends RecyclerView.Adapter<HotWordAdapter.HotWordViewHolder> {

    /**
     * Stays null when no AdManager is available; getItemCount then reports zero, so no row is
     * bound.
     */
    private List<HotWordBean> hotWords;
    private Context context;
    private OnHotWordClickListener listener;

    /**
     * 热搜点击事件监听器接口
     */
    public interface OnHotWordClickListener {
        /**
         * 点击热搜项回调
         * @param keyWord 热搜关键词
         */
        void onHotWordClick(String keyWord);
    }

    public HotWordAdapter(Context context, OnHotWordClickListener listener) {
        this.context = context;
        this.listener = listener;
        AdManager adManager = NewsManager.getInstance().getAdManager();
        if (adManager != null) {
            hotWords = adManager.getHotWords();
        }
    }

    @Override
    public HotWordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(LayoutRes.hot_word_item, parent, false);
        return new HotWordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HotWordViewHolder holder, int position) {
        // Out-of-range or null entries return early, and the recycled holder keeps whatever it
        // showed before.
        if (position < 0 || position >= hotWords.size()) {
            return;
        }

        HotWordBean hotWord = hotWords.get(position);
        // The rank is position + 1, so the item at position 0 shows "1".
        if (hotWord == null) {
            return;
        }

        // 设置排名
        holder.rankText.setText(String.valueOf(position + 1));
        
        // 设置关键词
        holder.keyWordText.setText(hotWord.getKeyWord());
        
        // 设置趋势图标
        Logger.debug("HotWordAdapter", "onBindViewHolder: " + hotWord.getTrend());
        // A trend of 1 shows the up arrow and -1 the down arrow. Any other value hides the icon
        // with INVISIBLE, which keeps its space in the row. Visibility is restored in each branch
        // because holders are recycled: a row that hid the icon must show it again.
        if (hotWord.getTrend() == 1) {
            holder.trendIcon.setImageResource(Drawables.ic_trend_up);
            if (holder.trendIcon.getVisibility() == View.INVISIBLE) {
                holder.trendIcon.setVisibility(View.VISIBLE);
            }
        } else if (hotWord.getTrend() == -1) {
            if (holder.trendIcon.getVisibility() == View.INVISIBLE) {
                holder.trendIcon.setVisibility(View.VISIBLE);
            }
            holder.trendIcon.setImageResource(Drawables.ic_trend_down);
        } else {
            if (holder.trendIcon.getVisibility() == View.VISIBLE) {
                holder.trendIcon.setVisibility(View.INVISIBLE);
            }
        }

        // 设置是否为新项
        if (hotWord.getNewFlag() == 1) {
            // Only newFlag 1 shows the marker, and every other value hides it. This follows the
            // same recycling rule as the trend icon.
            if (holder.newFlagIcon.getVisibility() == View.INVISIBLE) {
                holder.newFlagIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.newFlagIcon.getVisibility() == View.VISIBLE) {
                holder.newFlagIcon.setVisibility(View.INVISIBLE);
            }
        }

        // 设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new click listener is set on each bind, so a tap reports the keyword of the
                // item currently bound; a null listener ignores taps.
                if (listener != null) {
                    listener.onHotWordClick(hotWord.getKeyWord());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return hotWords == null ? 0 : hotWords.size();
    }

    /**
     * Finds the four child views once per inflated row, so binding does not repeat the lookups.
     */
    class HotWordViewHolder extends RecyclerView.ViewHolder {
        public TextView rankText;
        public TextView keyWordText;
        public ImageView trendIcon;
        public ImageView newFlagIcon;

        HotWordViewHolder(View itemView) {
            super(itemView);
            rankText = (TextView) itemView.findViewById(IdRes.rank_text);
            keyWordText = (TextView) itemView.findViewById(IdRes.key_word_text);
            trendIcon = (ImageView) itemView.findViewById(IdRes.trend_icon);
            newFlagIcon = (ImageView) itemView.findViewById(IdRes.new_flag_icon);
        }
    }
}
