/*
 * Stand-in for ARouter (the served router finds its routes by scanning dex files, which cannot
 * happen here): a route is handed to Android as a VIEW intent for its path.
 */
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;

public class ARouter {

    private static final ARouter INSTANCE = new ARouter();
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static ARouter getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        return build(Uri.parse(path));
    }

    public Postcard build(Uri uri) {
        return new Postcard(application, uri);
    }
}
