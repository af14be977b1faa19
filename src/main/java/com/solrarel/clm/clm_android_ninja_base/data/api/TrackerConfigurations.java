package com.solrarel.clm.clm_android_ninja_base.data.api;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tracker's object under the matrix's "config" key.
 */
public class TrackerConfigurations {
    private final JSONObject extra;

    public TrackerConfigurations(JSONObject extra) {
        this.extra = extra;
    }

    /**
     * One entry for each tracker key; every value must be a JSON object.
     */
    public static Map<String, TrackerConfigurations> getFromJSONObject(JSONObject object) throws JSONException {
        // A HashMap, so the order of the trackers in the JSON is not kept.
        Map<String, TrackerConfigurations> map = new HashMap<>();
        for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            // getJSONObject throws on a non-object value, which fails the whole map instead of
            // skipping that key. For example, {"H":{"path":"x"}} gives "H" with extra
            // {"path":"x"}.
            map.put(key, new TrackerConfigurations(object.getJSONObject(key)));
        }
        return map;
    }

    public JSONObject getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "TrackerConfigurations{" + extra + '}';
    }
}
