/*
 * Supplies fixed settings to Ninja.init: a constant country code and stream name, the live
 * environment, an empty default-params map, and a context taken from NinjaApplication.
 */
package com.norravia.flutterninja.flutterninja;

import android.content.Context;
import android.os.Build;

import com.solrarel.clm.clm_android_ninja_base.ClientConfig;
import com.solrarel.clm.clm_android_ninja_base.Env;

import java.util.HashMap;
import java.util.Map;

public class NinjaClientConfig implements ClientConfig {
    NinjaClientConfig() {}

    @Override
    public String getCountryCode() {
        return "NN";
    }

    @Override
    public String getStreamName() {
        return "v-tradus-android";
    }

    @Override
    public String getAppVersionValue() {
        // Only the SDK level is used, followed by a fixed suffix: on API level 33 this returns "33
        // - ".
        return String.valueOf(Build.VERSION.SDK_INT) + " - ";
    }

    @Override
    public String getGoogleAdvertisingId() {
        return "";
    }

    @Override
    public String getDeviceToken() {
        return null;
    }

    @Override
    public Context getContext() {
        // Returns null unless NinjaApplication.onCreate has already run in this process.
        return NinjaApplication.getAppContext();
    }

    @Override
    public Env getEnvironment() {
        return Env.LIVE;
    }

    @Override
    public Map getDefaultParams() {
        // Builds a new map on each call, so changes made to one result never show up in another.
        return new HashMap<String, Object>();
    }
}
