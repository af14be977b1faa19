/*
 * Wraps a tracker's extra JSON object and reads three boolean flags from it through optBoolean
 * with a fallback of true, so a missing key, or a value that is neither a boolean nor a true or
 * false string, reads as true.
 */
package com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration;

import org.json.JSONObject;

/**
 * A tracker's configuration: its extra object, which the tracker reads, and the flags in it, each
 * true where absent.
 */
public class TrackerConfigurationData {
    public static final String USE_LOGS = "useLogs";
    public static final String BY_DEFAULT_USE_PARAMETER = "byDefaultUseParameter";
    public static final String BY_DEFAULT_TRACK_EVENT = "byDefaultTrackEvent";

    private final JSONObject extra;

    public TrackerConfigurationData(JSONObject extra) {
        // Replacing null here lets every flag getter call optBoolean without a null check; new
        // TrackerConfigurationData(null).shouldUseLogs() returns true.
        this.extra = extra != null ? extra : new JSONObject();
    }

    public JSONObject getExtra() {
        return extra;
    }

    public boolean shouldByDefaultTrackEvent() {
        return extra.optBoolean(BY_DEFAULT_TRACK_EVENT, true);
    }

    public boolean shouldByDefaultUseParameter() {
        return extra.optBoolean(BY_DEFAULT_USE_PARAMETER, true);
    }

    public boolean shouldUseLogs() {
        return extra.optBoolean(USE_LOGS, true);
    }

    @Override
    public String toString() {
        return "TrackerConfigurationData{" + extra + '}';
    }
}
