/*
 * Stand-in for Lottie's animation view (a renderer, not rebuilt here): a plain ImageView that shows
 * its background in place of the animation, so setting and playing the animation draw nothing.
 */
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageAssetsFolder(String folder) {
    }

    public void setAnimation(String assetName) {
    }

    /** Plays the animation. */
    public void playAnimation() {
    }
}
