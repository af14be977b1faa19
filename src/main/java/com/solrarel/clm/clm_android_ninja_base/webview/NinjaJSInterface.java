/*
 * Bridges page scripts to Ninja: each call turns its JSON params string into a map and passes it
 * on with the name, and a params string that fails to parse is reported through Ninja.trackError
 * with the calling method's name instead of being tracked.
 */
package com.solrarel.clm.clm_android_ninja_base.webview;

import android.webkit.JavascriptInterface;

import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "NinjaAndroid" bridge that Ninja.registerWebView adds: a page tracks an event or a view with
 * a name and a JSON object of params.
 */
public class NinjaJSInterface {

    /**
     * Copies each top-level member into a new map as org.json returns it, so nested objects and
     * arrays stay JSON values; a null or empty string gives an empty map.
     */
    private static Map<String, Object> toParams(String json) throws JSONException {
        Map<String, Object> params = new HashMap<>();
        if (json == null || json.isEmpty()) {
            return params;
        }
        JSONObject object = new JSONObject(json);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, object.get(key));
        }
        return params;
    }

    /**
     * Only methods with this annotation can be called from page scripts.
     */
    @JavascriptInterface
    public void trackEvent(String name, String params) {
        try {
            Ninja.trackEvent(name, toParams(params));
        } catch (JSONException e) {
            Ninja.trackError(StringUtils.getErrorString(e), "NinjaJSInterface:trackEvent", "TRACK_ERROR", "HydraTracker");
        }
    }

    @JavascriptInterface
    public void trackView(String name, String params) {
        try {
            Ninja.trackView(name, toParams(params));
        } catch (JSONException e) {
            Ninja.trackError(StringUtils.getErrorString(e), "NinjaJSInterface:trackView", "TRACK_ERROR", "HydraTracker");
        }
    }
}
