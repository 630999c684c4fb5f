/*
 * Stand-in for the Baidu Mobads SDK (com.baidu.mobad.feeds): the options of a native (feed) ad
 * request. No ad is ever filled here (see BaiduNative); the options are only kept.
 */
package com.baidu.mobad.feeds;

public class RequestParameters {

    private final String keywords;
    private final int adsType;
    private final boolean confirmDownloading;
    private final int downloadAppConfirmPolicy;

    private RequestParameters(Builder builder) {
        this.keywords = builder.keywords;
        this.adsType = builder.adsType;
        this.confirmDownloading = builder.confirmDownloading;
        this.downloadAppConfirmPolicy = builder.downloadAppConfirmPolicy;
    }

    public static class Builder {
        private String keywords;
        private int adsType;
        private boolean confirmDownloading;
        private int downloadAppConfirmPolicy;

        public Builder keywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        public Builder setAdsType(int adsType) {
            this.adsType = adsType;
            return this;
        }

        public Builder confirmDownloading(boolean confirm) {
            this.confirmDownloading = confirm;
            return this;
        }

        public Builder downloadAppConfirmPolicy(int policy) {
            this.downloadAppConfirmPolicy = policy;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
