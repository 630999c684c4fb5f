package com.melnodex.util.cmcc;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.melnodex.base.bean.RingData;
import com.melnodex.util.result.ResultDispatcher;

public interface RingWebController {
    boolean isReady();

    void showRing(Context context, RingData ringData, String str);

    void openRing(Context context, String str, RingData ringData, String str2);

    void prepare();

    void destroy();

    RingData getRing();

    void attachListener(ResultDispatcher resultCallback, String str, boolean z);

    WebView createWebView(Activity activity);

    void stop();

    void setListener(ResultDispatcher resultCallback);

    void reset();
}
