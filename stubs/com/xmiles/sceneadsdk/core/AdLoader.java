/*
 * Stand-in for the ad SDK's AdLoader (the SDK and its ad network are not to be had): no ad is
 * fetched or shown. load() reports the ad loaded, or failed for an empty ad id; show() reports the
 * video finished, the reward earned and the ad closed.
 */
package com.xmiles.sceneadsdk.core;

import android.app.Activity;
import android.text.TextUtils;

public class AdLoader {

    private final String adId;
    private AdListener listener;

    public AdLoader(Activity activity, String adId) {
        this.adId = adId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (TextUtils.isEmpty(adId)) {
            listener.onAdFailed("no ad for an empty ad id");
        } else {
            listener.onAdLoaded();
        }
    }

    public void show() {
        listener.onVideoFinish();
        listener.onRewardFinish();
        listener.onAdClosed();
    }

    public interface AdListener {
        void onAdLoaded();

        void onAdFailed(String reason);

        void onAdClosed();

        void onRewardFinish();

        void onVideoFinish();
    }
}
