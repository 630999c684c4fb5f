/*
 * Stand-in for the Pangle / Toutiao ad SDK (com.bytedance.sdk.openadsdk): one native ad. No ad is
 * ever filled here (see TTAdManager), so no object of this type is ever handed out.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface TTNativeAd {

    interface AdInteractionListener {

        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    String getDescription();

    List<TTImage> getImageList();

    int getImageMode();

    View getAdView();

    void registerViewForInteraction(ViewGroup container, View clickView, AdInteractionListener listener);
}
