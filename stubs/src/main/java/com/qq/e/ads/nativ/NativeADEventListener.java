/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ): the listener of a bound
 * NativeUnifiedADData. No ad is ever filled here, so it is never called.
 */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {

    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
