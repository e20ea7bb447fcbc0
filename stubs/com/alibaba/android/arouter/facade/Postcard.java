/*
 * Stand-in for ARouter's Postcard: starts a VIEW intent for the route (see ARouter).
 */
package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Postcard {

    private final Context context;
    private final Uri uri;

    public Postcard(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public Object navigation() {
        context.startActivity(intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return null;
    }

    public void navigation(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(), requestCode);
    }

    /**
     * Unlike ARouter's route lookup, every path becomes a VIEW intent's data here.
     */
    private Intent intent() {
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
