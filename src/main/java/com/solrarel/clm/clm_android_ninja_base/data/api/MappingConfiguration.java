/*
 * Builds, for each tracker id, a map from keys to replacement names out of a mapping JSON object.
 * getFromJSONObject first merges the V sections of trackEvent and trackPage. It then walks every
 * top-level key and, where that value has an N section, stores it with the key itself as the
 * tracker id. All results land in the shared mappingByTracker field, so the order of these passes
 * decides which names survive.
 */
package com.solrarel.clm.clm_android_ninja_base.data.api;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MappingConfiguration {
    @SuppressWarnings("FieldCanBeLocal")
    Map<String, Map<String, String>> mappingByTracker = new HashMap<>();

    /**
     * Called once for "trackEvent" and then for "trackPage"; a tracker id present in both keeps
     * the names of both, "trackPage" winning where the two name the same key.
     */
    private void parseTrackMappings(JSONObject object) throws JSONException {
        if (object.has("V")) {
            JSONObject values = object.getJSONObject("V");
            for (Iterator<String> iterator = values.keys(); iterator.hasNext(); ) {
                String trackerId = iterator.next();
                JSONObject keys = (JSONObject) values.get(trackerId);

                Map<String, String> map = parseStringMap(keys);

                // Merges into any map already stored for this tracker.
                if (mappingByTracker.containsKey(trackerId)) {
                    mappingByTracker.get(trackerId).putAll(map);
                } else {
                    mappingByTracker.put(trackerId, map);
                }
            }
        }
    }

    /**
     * Uses put, not a merge, so an N map replaces whatever the earlier V passes stored for the
     * same id; for example, V giving {a: x} and N giving {b: y} leaves only {b: y}.
     */
    private void parseTrackerMapping(String trackerId, JSONObject object) throws JSONException {
        if (object.has("N")) {
            JSONObject map = object.getJSONObject("N");
            mappingByTracker.put(trackerId, parseStringMap(map));
        }
    }

    private static Map<String, String> parseStringMap(JSONObject object) throws JSONException {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            String value = null;
            // Any non-string value, such as a number or a nested object, is kept as a key with a
            // null name.
            if (object.get(key) instanceof String) {
                value = (String) object.get(key);
            }
            map.put(key, value);
        }
        return map;
    }

    public static MappingConfiguration getFromJSONObject(JSONObject object) throws JSONException {
        MappingConfiguration mappingConfiguration = new MappingConfiguration();

        if (object.has("trackEvent")) {
            mappingConfiguration.parseTrackMappings(object.getJSONObject("trackEvent"));
        }

        if (object.has("trackPage")) {
            mappingConfiguration.parseTrackMappings(object.getJSONObject("trackPage"));
        }

        for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            // Every top-level value must be a JSON object here, or getJSONObject throws and the
            // whole parse fails; trackEvent and trackPage also pass through this loop.
            JSONObject value = object.getJSONObject(key);
            mappingConfiguration.parseTrackerMapping(key, value);
        }

        return mappingConfiguration;
    }

    public Map<String, Map<String, String>> getMappingByTracker() {
        return mappingByTracker;
    }

    @Override
    public String toString() {
        return "MappingConfiguration{" +
                "mappingByTracker=" + mappingByTracker +
                '}';
    }
}
