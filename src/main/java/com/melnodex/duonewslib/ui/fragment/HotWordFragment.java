/*
 * Shows hot words in a two-column grid and forwards a tapped word to the hosting activity when
 * that activity implements HotWordListener, as SearchActivity does. The listener is taken in
 * onAttach and cleared in onDetach; taps that arrive while it is null are dropped.
 */
package com.melnodex.duonewslib.ui.fragment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import news.lib.core.LayoutRes;
import news.lib.core.IdRes;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.ui.adapter.HotWordAdapter;

public class HotWordFragment extends BaseFragment {

    private HotWordListener listener;
    private RecyclerView recyclerView;

    /**
     * Implemented by the host to receive the title of a tapped hot word.
     */
    public interface HotWordListener {
        void onHotWordSelected(String title);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_hot_word;
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) findView(IdRes.hot_word_list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        HotWordAdapter hotWordAdapter = new HotWordAdapter(getContext(), new HotWordAdapter.OnHotWordClickListener() {
            @Override
            public void onHotWordClick(String title) {
                if (listener != null) {
                    listener.onHotWordSelected(title);
                }
            }
        });
        recyclerView.setAdapter(hotWordAdapter);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface is still accepted, but its taps are then
        // ignored.
        if (context instanceof HotWordListener) {
            listener = (HotWordListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

}
