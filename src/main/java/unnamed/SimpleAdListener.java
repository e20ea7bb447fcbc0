package unnamed;

import com.xmiles.sceneadsdk.core.AdLoader;

/**
 * An ad listener with empty callbacks, so callers override only the ones they need.
 */
public class SimpleAdListener implements AdLoader.AdListener {

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailed(String reason) {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onRewardFinish() {
    }

    @Override
    public void onVideoFinish() {
    }
}
