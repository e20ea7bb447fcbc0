package unnamed;

import android.app.Activity;

import com.xmiles.sceneadsdk.core.AdLoader;

/**
 * Loads an ad ahead of the moment it is shown.
 */
public class AdPreloader {

    private static final AdPreloader INSTANCE = new AdPreloader();

    public static AdPreloader getInstance() {
        return INSTANCE;
    }

    public void preload(Activity activity, String adId) {
        AdLoader adLoader = new AdLoader(activity, adId);
        adLoader.setAdListener(new SimpleAdListener());
        adLoader.load();
    }
}
