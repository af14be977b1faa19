/*
 * Reads one configuration JSON object into a list of tracker ids, a path and a string map of
 * params taken from config.H. The constructor does all the parsing, and the getters return the
 * stored collections as they are.
 */
package com.solrarel.clm.clm_android_ninja_base.data.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomConfiguration {

    public static final String PATH = "path";
    private String hydraPath = "";
    private Map<String, String> hydraParams = new HashMap<>();
    /**
     * Null unless the input has a trackers key; an empty array gives an empty list instead.
     */
    private List<String> trackers;

    public CustomConfiguration(JSONObject object) throws JSONException {
        // A null object keeps the defaults: an empty path, empty params and null trackers.
        if (object == null) return;

        if (object.has("trackers")) {
            trackers = new ArrayList<>();
            JSONArray array = object.getJSONArray("trackers");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    trackers.add(array.getString(i));
                }
            }
        }
        if (object.has("config")) {
            // A missing config or H section is skipped, which keeps the defaults for path and
            // params.
            JSONObject config = object.getJSONObject("config");

            if (config.has("H")) {
                JSONObject hydra = config.getJSONObject("H");

                if (hydra.has(PATH)) {
                    hydraPath = hydra.getString(PATH);
                }

                if (hydra.has("params")) {
                    // The cast requires params to be a JSON object; each of its values is read
                    // with getString and stored under its own key.
                    JSONObject params = (JSONObject) hydra.get("params");
                    for (Iterator<String> iterator = params.keys(); iterator.hasNext(); ) {
                        String key = iterator.next();
                        hydraParams.put(key, params.getString(key));
                    }
                }
            }
        }
    }

    public Map<String, String> getHydraParams() {
        return hydraParams;
    }

    public String getHydraPath() {
        return hydraPath;
    }

    public List<String> getTrackers() {
        return trackers;
    }

    @Override
    public String toString() {
        return "CustomConfiguration{" +
                "hydraPath='" + hydraPath + '\'' +
                ", hydraParams=" + hydraParams +
                ", trackers=" + trackers +
                '}';
    }
}
