/*
 * Static helper that the rain callback calls for returning users before it dismisses the result
 * dialog.
 */
package com.quavafen.stepaward.module.wallpaper;

import android.app.Activity;
import android.content.Intent;

public class WallpaperLauncher {

    /** Opens the system's wallpaper screen. */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
