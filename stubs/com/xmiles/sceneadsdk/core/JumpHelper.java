/*
 * Stand-in for the ad SDK's JumpHelper (the SDK is not served): hands the URL to Android as a VIEW
 * intent.
 */
package com.xmiles.sceneadsdk.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class JumpHelper {

    public static void launch(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
