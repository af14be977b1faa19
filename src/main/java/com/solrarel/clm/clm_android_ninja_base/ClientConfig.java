/*
 * Supplies what the tracking library needs at startup: an Android context, stream name,
 * environment, app version, country, device identifiers and default parameters.
 */
package com.solrarel.clm.clm_android_ninja_base;

import android.content.Context;

import java.util.Map;

public interface ClientConfig {
    Context getContext();

    String getStreamName();

    Env getEnvironment();

    String getAppVersionValue();

    String getCountryCode();

    String getDeviceToken();

    String getGoogleAdvertisingId();

    Map<String, Object> getDefaultParams();
}
