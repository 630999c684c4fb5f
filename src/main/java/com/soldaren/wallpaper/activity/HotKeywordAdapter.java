/*
 * Feeds a list view with SearchFragment's hot keywords. Count and items are read from the
 * fragment's keywordManager on every call, so the rows follow whatever that manager holds when the
 * view asks. Each row shows a rank number and the keyword.
 */
package com.soldaren.wallpaper.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldaren.wallpaper.utils.AppUtils;

final class HotKeywordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private SearchFragment fragment;

    public HotKeywordAdapter(SearchFragment fragment) {
        super();
        this.fragment = fragment;
        inflater = LayoutInflater.from(fragment.getActivity());
    }

    @Override
    public final int getCount() {
        return fragment.keywordManager.getCount();
    }

    @Override
    public final Object getItem(int position) {
        return fragment.keywordManager.getKeyword(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every row reports id 0, so callers must go by position.
        return 0;
    }

    @Override
    public final View getView(int position,

                              View convertView, ViewGroup parent) {
        View view = null;
        // A row is inflated only when no recycled view is supplied; recycled rows are refilled
        // below.
        if (convertView == null) {
            view = inflater.inflate(AppUtils.getResId("R.layout.wallpaperdd_hot_keyword_item"), null, false);
        } else {
            view = convertView;
        }
        TextView snTv = (TextView) view.findViewById(AppUtils.getResId("R.id.hot_keyword_ranklist_item_sn"));
        // Ranks start at 1: position 0 shows "1" and position 4 shows "5".
        String sn = String.valueOf(position + 1);
        snTv.setText(sn);
        TextView tv = (TextView) view.findViewById(AppUtils.getResId("R.id.hot_keyword_ranklist_item"));
        tv.setText(fragment.keywordManager.getKeyword(position));
        return view;
    }
}
