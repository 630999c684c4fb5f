package com.melnodex.duonewslib.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** 资讯Fragment的基类: 加载getLayoutId()的布局，然后initView()、loadData() */
public abstract class BaseFragment extends Fragment {
    private View rootView;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        loadData();
        return rootView;
    }

    protected View findView(int id) {
        return rootView.findViewById(id);
    }
}
