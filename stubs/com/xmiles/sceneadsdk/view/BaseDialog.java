/*
 * Stand-in for the ad SDK's BaseDialog (the SDK is not served): a plain Dialog that keeps its host
 * activity. The subclasses set their own content view, so the layout argument is not used here.
 */
package com.xmiles.sceneadsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class BaseDialog extends Dialog {

    protected Activity activity;

    public BaseDialog(Context context, int theme, int layout) {
        super(context, theme);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    protected boolean isActivityFinishing() {
        return activity == null || activity.isFinishing();
    }

    protected View getContentRootView() {
        return findViewById(android.R.id.content);
    }
}
