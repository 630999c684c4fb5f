/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.banner): banner sizes. No ad is ever filled
 * here (see BannerView).
 */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
