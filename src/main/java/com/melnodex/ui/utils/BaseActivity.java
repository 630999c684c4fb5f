package com.melnodex.ui.utils;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 普通界面的基类: 统一向友盟统计上报会话的开始与结束。
 * 统计用的是手动页面模式(InitHelper.initUmeng), 各页面自己调用 onPageStart/onPageEnd,
 * 会话则在这里按 Activity 的 onResume/onPause 上报。
 */
public class BaseActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
