package com.solrarel.clm.clm_android_ninja_base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by Ninja.init: the first activity created launches the app and reads the install
 * referrer; every activity created sends its deep link, if it was opened by one.
 */
public class NinjaActivityCallback implements Application.ActivityLifecycleCallbacks {

    private final Application application;
    /**
     * Never reset, so launch and the install referrer read happen once per callback instance, not
     * once per activity.
     */
    private boolean launched = false;

    public NinjaActivityCallback(Application application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Lifecycle callbacks arrive on the main thread, so this plain flag needs no
        // synchronisation.
        if (!launched) {
            launched = true;
            Ninja.onAppLaunch(application);
            new NinjaInstallReferrerListener(application);
        }
        // Outside the guard: every created activity sends its deep link, including the first,
        // which sends it after the launch step.
        Ninja.sendDeepLinkData(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
