/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.splash): the listener of a SplashAD. No ad is
 * ever filled here: only onNoAD is called (see SplashAD).
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {

    void onADPresent();

    void onADExposure();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADDismissed();

    void onNoAD(AdError error);
}
