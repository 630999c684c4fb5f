/*
 * Shows a single news fragment as this activity's only content. It sets the layout, then adds the
 * fragment to main_container under a fixed tag. Any fragment already registered under that tag is
 * reused, so recreating the activity does not stack a second copy.
 */
package com.melnodex.duonewslib.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import news.lib.core.IdRes;
import news.lib.core.LayoutRes;

import com.melnodex.duonewslib.ui.fragment.DuoNewsFragment;

/**
 * 资讯根Activity，只加载资讯Fragment
 */
public class DuoNewsMainActivity extends AppCompatActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that main_container exists when the added fragment's view is
        // attached to it.
        setContentView(LayoutRes.activity_main_duo_news);
        
        // 直接显示资讯Fragment
        showDuoNewsFragment();
    }

    /**
     * 显示资讯Fragment
     */
    private void showDuoNewsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        
        // 尝试获取已有的Fragment
        DuoNewsFragment fragment = (DuoNewsFragment) fm.findFragmentByTag("main_duo_news_fragment");
        
        // After recreation the fragment manager restores the fragment under the same tag, so the
        // lookup finds it; a new one is built only when none is registered.
        if (fragment == null) {
            // 创建新Fragment
            fragment = new DuoNewsFragment();
        }
        
        // 设置为可见
        fragment.setUserVisibleHint(true);
        
        // 添加Fragment
        if (!fragment.isAdded()) {
            // A transaction runs only for a fragment not yet added, so the tag maps to one
            // instance; commitAllowingStateLoss does not throw when state is already saved, but
            // the add may then be lost.
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(IdRes.main_container, fragment, "main_duo_news_fragment");
            transaction.commitAllowingStateLoss();
        }
    }
}
