/*
 * Shows search results in a RecyclerView, with one extra footer row at the end that drives paging.
 * getItemViewType maps each item's numeric type to a layout, and onCreateViewHolder inflates the
 * matching holder. onBindViewHolder fills item rows through BaseViewHolder.bind and its
 * subclasses. Binding the footer stores its holder and may ask the listener for the next page.
 * search and addItems set and clear the footer's loading and ended flags around the listener
 * callbacks, so each search or load-more request needs a later addItems call to clear the loading
 * flag.
 */
package com.melnodex.duonewslib.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import news.lib.core.ColorRes;
import news.lib.core.DimenRes;
import news.lib.core.IdRes;
import news.lib.core.LayoutRes;
import app.util.log.Logger;
import com.melnodex.util.StringUtils;
import news.lib.core.util.TextHelper;
import news.lib.core.util.TimeFormatter;

import com.melnodex.duonewslib.bean.SearchBean;
import com.melnodex.duonewslib.image.ImageLoader;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final String TAG = "NewsAdapter";

    // view types
    private static final int ITEM_PLAIN = 0;
    private static final int ITEM_VIDEO = 1;
    private static final int ITEM_THREE_IMAGE = 2;
    private static final int ITEM_SINGLE_IMAGE = 3;
    /**
     * Needs only to differ from the item view types 0 to 3; the footer is picked by position, not
     * by item data.
     */
    private static final int ITEM_FOOTER = 6;

    /**
     * Kept by reference, so the clear in search and the addAll in addItems also change the
     * caller's list.
     */
    private List<SearchBean.SearchItem> items;
    private Context context;
    private OnAdapterActionListener listener;

    /**
     * The footer holder stored at its last bind. It stays null until the footer first binds, and
     * until then isLoading, setFooterEnd and resetFooter do nothing.
     */
    private FooterViewHolder footerHolder;


    /**
     * onSearch and onLoadMore start requests whose results are expected back through addItems.
     */
    public interface OnAdapterActionListener{
        void onItemClick(int position);
        void onLoadMore();
        void onSearch(String keyword);
    }

    public SearchResultAdapter(Context context, List<SearchBean.SearchItem> items, OnAdapterActionListener listener){
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    private boolean isLoading(){
        return footerHolder != null && footerHolder.loading;
    }

    private void setFooterEnd(boolean end){
        if (footerHolder != null) {
            footerHolder.setEnded(end);
        }
    }

    public void resetFooter(){
        if (footerHolder != null){
            footerHolder.reset();
        }
    }

    /**
     * Does nothing while the footer reports a request in flight. Otherwise it drops old results,
     * then marks the footer as loading before calling onSearch, so a footer rebind does not also
     * fire onLoadMore. With a null listener the list is still cleared but no request is made.
     */
    public void search(String keyword){
        if (isLoading()){
            return;
        }else if (items.size() > 0){
            items.clear();
            notifyDataSetChanged();
        }
        if (listener != null) {
            if (footerHolder != null){
                footerHolder.loading = true;
            }
            listener.onSearch(keyword);
        }
    }

    /**
     * reset clears loading and pending, then setFooterEnd records whether pages remain. The footer
     * is updated even when the page is null or empty, which returns before adding rows. Example:
     * addItems of a 10-item page with hasMore false sets ended, shows the end text and appends 10
     * rows.
     */
    public void addItems(List<SearchBean.SearchItem> items, boolean hasMore){
        if (footerHolder != null) {
            footerHolder.reset();
        }
        setFooterEnd(!hasMore);
        if (items == null || items.size() == 0){
            return;
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still reports a count of 1.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 items, positions 0 to 4 are results and position 5 is the footer.
        if (position == items.size()){
            return ITEM_FOOTER;
        }

        // Type 3 maps to single image, 2 to three images and 1 to video. Null entries and any
        // other type fall through to the plain layout.
        SearchBean.SearchItem entity = items.get(position);
        if (entity != null && entity.getType() == 3) {
            return ITEM_SINGLE_IMAGE;
        }
        if (entity != null && entity.getType() == 2) {
            return ITEM_THREE_IMAGE;
        }
        if (entity != null && entity.getType() == 1){
            return ITEM_VIDEO;
        }
        return ITEM_PLAIN;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding the footer is the load-more trigger. Each time it is bound, the holder is stored
        // and loadMore runs, held back by its flags.
        if (holder instanceof FooterViewHolder) {
            footerHolder = (FooterViewHolder) holder;
            footerHolder.loadMore();
        }else if (holder instanceof BaseViewHolder && position >= 0 && position < items.size()){
            ((BaseViewHolder)holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type not listed, including ITEM_PLAIN, inflates the plain layout.
        switch (viewType){
            case ITEM_VIDEO:
                View videoView = LayoutInflater.from(context).inflate(LayoutRes.videoItem, parent, false);
                holder =  new VideoViewHolder(videoView);
                break;
            case ITEM_FOOTER:
                View footerView = LayoutInflater.from(context).inflate(LayoutRes.footer, parent, false);
                holder = new FooterViewHolder(footerView);
                break;
            case ITEM_SINGLE_IMAGE:
                View singleView = LayoutInflater.from(context).inflate(LayoutRes.singleImageItem, parent, false);
                holder = new SingleImageViewHolder(singleView);
                break;
            case ITEM_THREE_IMAGE:
                View threeView = LayoutInflater.from(context).inflate(LayoutRes.threeImageItem, parent, false);
                holder = new ThreeImageViewHolder(threeView);
                break;
            default:
                View plainView = LayoutInflater.from(context).inflate(LayoutRes.plainItem, parent, false);
                holder = new PlainViewHolder(plainView);
                break;
        }
        return holder;
    }

    /**
     * Plain rows show only the shared fields filled by BaseViewHolder.bind.
     */
    private class PlainViewHolder extends BaseViewHolder{

        PlainViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(int position) {
            super.bind(position);

        }
    }

    /**
     * Adds a thumbnail and a duration badge in countText to the shared row fields.
     */
    private class SingleImageViewHolder extends BaseViewHolder{
        private ImageView thumb;
        private TextView countText;

        SingleImageViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) findView(IdRes.news_thumb);
            countText = (TextView) findView(IdRes.count_text);
        }

        @Override
        protected void bind(int position) {
            super.bind(position);
            SearchBean.SearchItem entity = items.get(position);
            if (entity != null && entity.getImage() != null){
                ImageLoader.load(context, entity.getImage().getUrl(), thumb);
            }
            // The badge shows only for video items with a positive duration. It is hidden
            // otherwise, so a recycled view does not keep a duration from another item.
            if (entity != null && entity.hasVideo()) {
                int videoDuration = entity.getVideoDuration();
                // A zero or negative duration hides the badge instead of showing a formatted zero.
                if (videoDuration > 0) {
                    String duration = TimeFormatter.formatDuration(videoDuration);
                    Logger.debug(TAG, "setData: " + duration);
                    CharSequence styledDuration = TextHelper.applyTextStyle(context, DimenRes.countTextSize, duration);
                    countText.setText(styledDuration);
                    if (countText.getVisibility() == View.GONE) {
                        countText.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (countText.getVisibility() == View.VISIBLE){
                        countText.setVisibility(View.GONE);
                    }
                }
            }else {
                if (countText.getVisibility() == View.VISIBLE){
                    countText.setVisibility(View.GONE);
                }
                if (countText.getVisibility() == View.VISIBLE){
                    countText.setVisibility(View.GONE);
                }
            }
        }
    }

    private class ThreeImageViewHolder extends BaseViewHolder{
        /**
         * The three slots are filled once in the constructor.
         */
        private ImageView[] imageViews = new ImageView[3];
        ThreeImageViewHolder(View itemView) {
            super(itemView);
            imageViews[0] = (ImageView) findView(IdRes.news_image1);
            imageViews[1] = (ImageView) findView(IdRes.news_image2);
            imageViews[2] = (ImageView) findView(IdRes.news_image3);
        }

        @Override
        protected void bind(int position) {
            super.bind(position);
            SearchBean.SearchItem entity = items.get(position);
            // Only the first slot is loaded, from the item's single image URL; bind does not touch
            // the other two.
            if (entity != null && entity.getImage() != null && imageViews.length > 0){
                ImageView first = imageViews[0];
                ImageLoader.load(context, entity.getImage().getUrl(), first);
            }
        }
    }

    /**
     * Video rows add a cover image, a play button and a duration label.
     */
    private class VideoViewHolder extends BaseViewHolder{
        private ImageView cover;
        private ImageView playButton;
        private TextView durationText;

        VideoViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) findView(IdRes.video_cover);
            playButton = (ImageView) findView(IdRes.play_button);
            durationText = (TextView) findView(IdRes.video_duration);
        }

        @Override
        protected void bind(int position) {
            super.bind(position);
            SearchBean.SearchItem entity = items.get(position);
            if (entity != null && entity.getImage() != null){
                ImageLoader.load(context, entity.getImage().getUrl(), cover);
            }
            // The play button is made visible for video items. The duration follows the same
            // positive-only rule as the single-image badge.
            if (entity != null && entity.hasVideo()) {
                if (playButton.getVisibility() == View.GONE){
                    playButton.setVisibility(View.VISIBLE);
                }
                int videoDuration = entity.getVideoDuration();
                if (videoDuration > 0) {
                    String duration = TimeFormatter.formatDuration(videoDuration);
                    Logger.debug(TAG, "setData: " + duration);
                    durationText.setText(TextHelper.applyTextStyle(context, DimenRes.countTextSize, duration));
                    if (durationText.getVisibility() == View.GONE) {
                        durationText.setVisibility(View.VISIBLE);
                    }
                }else {
                    if (durationText.getVisibility() == View.VISIBLE){
                        durationText.setVisibility(View.GONE);
                    }
                }
            }else {
                if (durationText.getVisibility() == View.VISIBLE){
                    durationText.setVisibility(View.GONE);
                }
                if (durationText.getVisibility() == View.VISIBLE){
                    durationText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Looks up the shared views once per holder. bind fills the title, the read or unread colour,
     * the comment count, the time, the source and the label. Each subclass calls super.bind before
     * its own fields.
     */
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView sourceText;
        private TextView timeText;
        private TextView commentText;

        private TextView labelText;
        private RelativeLayout itemLayout;

        BaseViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) findView(IdRes.news_title);
            sourceText = (TextView) findView(IdRes.source_text);
            timeText = (TextView) findView(IdRes.time_text);
            commentText = (TextView) findView(IdRes.comment_text);
            labelText = (TextView) findView(IdRes.label_text);
            itemLayout = (RelativeLayout) findView(IdRes.news_item_layout);

            FrameLayout avatarLayout = (FrameLayout) findView(IdRes.avatar_layout);
            TextView nameText = (TextView) findView(IdRes.name_text);
        }

        View findView(int id){
            return itemView.findViewById(id);
        }

        /**
         * A null entry returns at once, leaving the views as they were last bound.
         */
        protected void bind(int position){
            final SearchBean.SearchItem entity = items.get(position);
            if (entity == null){
                return;
            }
            // Without this layout, the row gets no click handler.
            if (itemLayout != null){
                // The position is captured at bind time, and the click reports that value.
                final int currentPosition = position;
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null){
                            // Marks the item read, then notifyItemChanged rebinds the row so the
                            // title switches to the read colour, then the click is reported. None
                            // of this happens without a listener.
                            entity.setRead(true);
                            notifyItemChanged(currentPosition);
                            listener.onItemClick(currentPosition);
                        }
                    }
                });
            }
            if (entity.isRead()) {
                titleText.setTextColor(context.getResources().getColor(ColorRes.titleRead));
            }else {
                titleText.setTextColor(context.getResources().getColor(ColorRes.titleUnread));
            }
            titleText.setText(entity.getTitle());
            // The count is joined to a fixed suffix string.
            commentText.setText(entity.getCommentCount() + "评论");
            String time = TimeFormatter.formatTime(entity.getPublishTime());
            Logger.debug(TAG, "setData: " + time);
            timeText.setText(time);

            sourceText.setText(entity.getSource());

            bindLabel(entity);
        }

        /**
         * Label codes 1, 10 and 11 each map to fixed text. Any other code leaves the builder empty
         * and hides labelText. Example: code 11 gives non-empty text, so it is styled as a badge
         * with a trailing space and a second fixed string, then shown.
         */
        private void bindLabel(SearchBean.SearchItem entity){
            int labelStatus = entity.getLabel();
            StringBuilder label = new StringBuilder();
            if (labelStatus == 1){
                label.append("热");
            }else if (labelStatus == 10){
                label.append("推荐");
            }else if (labelStatus == 11){
                label.append("推荐 热");
            }
            Logger.debug(TAG, "setLabelStatus: " + label.toString());
            if (!StringUtils.isEmpty(label.toString())){
                labelText.setTextColor(context.getResources().getColor(ColorRes.label));
                CharSequence styledLabel = TextHelper.applyBadgeStyle(context, DimenRes.labelTextSize, label.toString() + " ", "置顶");
                labelText.setText(styledLabel);
                if (labelText.getVisibility() == View.GONE){
                    labelText.setVisibility(View.VISIBLE);
                }
            }else {
                if (labelText.getVisibility() == View.VISIBLE) {
                    labelText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * loading marks a request in flight and ended marks that no pages remain; reset clears loading
     * and pending. While any of the three flags is set, loadMore does nothing.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView tipText;
        private ProgressBar progressBar;
        private RelativeLayout container;

        private boolean loading = false;
        private boolean ended = false;
        private boolean pending = false;

        FooterViewHolder(View itemView) {
            super(itemView);
            tipText = (TextView) itemView.findViewById(IdRes.tip_text);
            progressBar = (ProgressBar) itemView.findViewById(IdRes.load_progress);
            container = (RelativeLayout) itemView.findViewById(IdRes.footer_layout);
        }

        /**
         * Makes both the container and the progress bar visible and sets the loading tip.
         */
        private void showLoading(){
            if(container.getVisibility() == View.GONE) {
                container.setVisibility(View.VISIBLE);
            }
            tipText.setText("正在加载中");
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Hides the progress bar and swaps the tip text, but leaves the container's visibility as
         * it was.
         */
        private void showNoMore(){
            tipText.setText("没有更多数据了");
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * ended is kept, so a list that has run out stays ended until setEnded(false).
         */
        void reset(){
            loading = false;
            pending = false;
        }

        void loadMore() {
            if (ended || pending || loading){
                return;
            }
            // With no results, the footer container is hidden and no request is sent, so an empty
            // result never triggers paging.
            if (items == null || items.size() == 0){
                if(container.getVisibility() == View.VISIBLE) {
                    container.setVisibility(View.GONE);
                }
                return;
            }
            showLoading();
            // Cleared only by reset or setEnded, which are reached through addItems and
            // resetFooter.
            loading = true;

            if (listener != null) {
                listener.onLoadMore();
            }

        }

        /**
         * Always clears loading. true shows the end text; false leaves the tip text unchanged
         * until the next showLoading.
         */
        void setEnded(boolean end) {
            this.ended = end;
            this.loading = false;
            if (end) {
                showNoMore();
            }
        }
    }

}
