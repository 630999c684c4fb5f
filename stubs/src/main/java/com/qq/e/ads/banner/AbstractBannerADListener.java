/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.banner): the listener of a BannerView. No ad
 * is ever filled here: only onNoAD is called (see BannerView).
 */
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();
}
