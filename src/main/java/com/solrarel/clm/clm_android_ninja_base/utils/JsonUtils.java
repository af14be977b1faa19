package com.solrarel.clm.clm_android_ninja_base.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * The strings of the array under key, in a new mutable list; empty when the key is absent.
     */
    public static List<String> getArrayForKey(JSONObject object, String key) throws JSONException {
        List<String> list = new ArrayList<>();
        // Only a missing key gives an empty list. A present key whose value is not an array throws
        // JSONException.
        if (object.has(key)) {
            JSONArray array = object.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }
}
