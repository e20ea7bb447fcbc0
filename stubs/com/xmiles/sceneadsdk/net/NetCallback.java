/*
 * Stand-in for the ad SDK's network callback (the SDK is not served).
 */
package com.xmiles.sceneadsdk.net;

public interface NetCallback<T> {
    void onSuccess(T result);

    void onFail(String reason);
}
