/*
 * Declares a native ad loader: callers choose how ad links open and whether app downloads need
 * confirmation, then request a number of ads with loadAD.
 */
package com.melnodex.mobads.gdt;

public interface IGdtNativeAd {

    public enum BrowserType {
        Default,
        Inner, // 使用内置webview
        Sys, // 使用手机自带浏览器
    }

    public enum DownAppConfirmPolicy {
        Default,
        NOConfirm, // 不需要二次确认
    }

    void setBrowserType(BrowserType browserType);

    void setDownAPPConfirmPolicy(DownAppConfirmPolicy policy);

    /**
     * 加载原生广告条接口
     * 
     * @param adCount
     *            获取数据条数
     */
    void loadAD(int adCount);
}
