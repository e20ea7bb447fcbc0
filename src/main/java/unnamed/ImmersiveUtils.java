package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

/**
 * Lays the window out under a transparent status bar.
 */
public class ImmersiveUtils {

    public static void apply(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
