/*
 * Contract for an object that drives a WebView to show or open a RingData for a phone number and
 * list, reporting results through a ResultDispatcher, with prepare, stop, reset and destroy steps
 * for its lifecycle.
 */
package com.melnodex.util.cmcc;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.melnodex.base.bean.RingData;
import com.melnodex.util.result.ResultDispatcher;

public interface RingWebController {
    boolean isReady();

    void showRing(Context context, RingData ring, String listId);

    void openRing(Context context, String phone, RingData ring, String listId);

    void prepare();

    void destroy();

    RingData getRing();

    void attachListener(ResultDispatcher callback, String phone, boolean needUpdateUserState);

    WebView createWebView(Activity activity);

    void stop();

    void setListener(ResultDispatcher resultCallback);

    void reset();
}
