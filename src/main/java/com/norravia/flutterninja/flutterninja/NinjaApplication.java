/*
 * Stores the application context in a static field once onCreate runs, so code without its own
 * context, such as NinjaClientConfig, can reach it; getAppContext returns null before then.
 */
package com.norravia.flutterninja.flutterninja;

import android.annotation.SuppressLint;
import android.content.Context;

import io.flutter.app.FlutterApplication;

public class NinjaApplication extends FlutterApplication {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public NinjaApplication() {
        super();
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NinjaApplication.appContext = getApplicationContext();
    }
}
