/*
 * Extends a base configuration with per-country overrides. The parent parses the JSON object
 * first, and then its custom section is parsed into one CustomConfiguration per key.
 * getFromJSONObject builds a whole map of these, one for each key of the given object.
 */
package com.solrarel.clm.clm_android_ninja_base.data.api;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class CustomMarketConfiguration extends CustomConfiguration {

    // Left empty when the input has no custom key.
    private Map<String, CustomConfiguration> countryConfiguration = new HashMap<>();

    public CustomMarketConfiguration(JSONObject object) throws JSONException {
        super(object);

        if (object.has("custom")) {
            countryConfiguration = parseCountryConfigurations(object.getJSONObject("custom"));
        }
    }

    private static Map<String, CustomConfiguration> parseCountryConfigurations(JSONObject object) throws JSONException {
        Map<String, CustomConfiguration> map = new HashMap<>();
        for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            // Every value under custom must be a JSON object, otherwise the cast throws
            // ClassCastException rather than JSONException.
            JSONObject country = (JSONObject) object.get(key);
            map.put(key, new CustomConfiguration(country));
        }
        return map;
    }

    public static Map<String, CustomMarketConfiguration> getFromJSONObject(JSONObject object) throws JSONException {
        Map<String, CustomMarketConfiguration> map = new HashMap<>();
        // For example, {"a": {...}, "b": {...}} yields a map with keys a and b, each parsed by the
        // constructor above.
        for (Iterator<String> iterator = object.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            JSONObject custom = (JSONObject) object.get(key);
            map.put(key, new CustomMarketConfiguration(custom));
        }
        return map;
    }

    public Map<String, CustomConfiguration> getCountryConfiguration() {
        return countryConfiguration;
    }

    @Override
    public String toString() {
        return "CustomMarketConfiguration{" +
                "countryConfiguration=" + countryConfiguration +
                '}';
    }
}
