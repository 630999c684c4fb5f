package com.melnodex.ui.settings;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 交给百度信息流SDK的Context：包装退出弹窗所在的界面，SDK通过它取资源、打开落地页。
 */
public class BaiduAdContext extends ContextWrapper {
    public BaiduAdContext(Context base) {
        super(base);
    }
}
