package com.melnodex.duonewslib.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.melnodex.duonewslib.base.BaseFragment;
import com.melnodex.duonewslib.bean.SearchBean;
import com.melnodex.duonewslib.ui.activity.NewsDetailActivity;
import com.melnodex.duonewslib.ui.adapter.SearchResultAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import news.lib.core.LayoutRes;
import news.lib.core.Strings;
import news.lib.core.IdRes;
import news.lib.core.http.HttpCallback;
import news.lib.core.http.HttpUtils;

/**
 * 新闻搜索的结果: 按关键词向服务器搜索，一页一页加载，点击打开新闻详情。
 */
public class SearchResultFragment extends BaseFragment {
    public static final String SEARCH_URL = "http://open.snssdk.com/data/search/v1/";

    private final List<SearchBean.SearchItem> items = new ArrayList<>();
    private SearchResultAdapter adapter;
    private String keyword;
    private int offset;

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_search_result;
    }

    @Override
    protected void initView() {
        RecyclerView recyclerView = (RecyclerView) findView(IdRes.search_result_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchResultAdapter(getContext(), items, new SearchResultAdapter.OnAdapterActionListener() {
            @Override
            public void onItemClick(int position) {
                openNews(items.get(position));
            }

            @Override
            public void onLoadMore() {
                request();
            }

            @Override
            public void onSearch(String word) {
                keyword = word;
                offset = 0;
                request();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        if (keyword != null) {
            adapter.search(keyword);
        }
    }

    public void search(String keyword) {
        this.keyword = keyword;
        if (adapter != null) {
            adapter.search(keyword);
        }
    }

    private void request() {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("offset", String.valueOf(offset));
        HttpUtils.request(SEARCH_URL, params, SearchBean.class, new HttpCallback<SearchBean>() {
            @Override
            public void onFailure() {
                adapter.resetFooter();
                if (getContext() != null) {
                    Toast.makeText(getContext(), Strings.news_load_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(SearchBean result) {
                if (result.getRet() != 0) {
                    onFailure();
                    return;
                }
                offset += result.getData().size();
                adapter.addItems(result.getData(), result.isHasMore());
            }

            @Override
            public void onCancel() {
                adapter.resetFooter();
            }
        });
    }

    private void openNews(SearchBean.SearchItem item) {
        if (item == null || getContext() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), NewsDetailActivity.class);
        intent.putExtra("article_url", item.getArticleUrl());
        intent.putExtra("has_video", item.hasVideo());
        startActivity(intent);
    }
}
