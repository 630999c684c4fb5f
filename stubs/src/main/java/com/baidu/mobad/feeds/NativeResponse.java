/*
 * Stand-in for the Baidu Mobads SDK (com.baidu.mobad.feeds): one native (feed) ad. No ad is ever
 * filled here (see BaiduNative), so no object of this type is ever handed out.
 */
package com.baidu.mobad.feeds;

import android.view.View;

public interface NativeResponse {

    String getTitle();

    String getImageUrl();

    void recordImpression(View view);

    void handleClick(View view);
}
