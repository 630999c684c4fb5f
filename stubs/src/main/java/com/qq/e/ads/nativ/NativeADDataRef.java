/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ): one native ad. No ad is ever filled
 * here (see NativeAD), so no object of this type is ever handed out.
 */
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {

    String getTitle();

    String getImgUrl();

    void onExposured(View view);

    void onClicked(View view);
}
