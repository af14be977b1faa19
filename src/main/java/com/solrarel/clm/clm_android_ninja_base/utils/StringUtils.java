/*
 * Builds text for logs and URLs: tracking events are printed as "Tracking
 * [eventName=...&key=value]", list and map values are rendered as JSON through one shared Gson,
 * base URL and path are joined with exactly one slash between them, and lists and maps are dumped
 * for debugging. Null inputs become fixed strings such as "NULL" or "with no params".
 */
package com.solrarel.clm.clm_android_ninja_base.utils;

import com.solrarel.clm.clm_android_ninja_base.listener.NinjaEvent;

import com.google.gson.Gson;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringUtils {

    private static Gson serializer = new Gson();

    /**
     * Null or blank input becomes "", and anything else is trimmed.
     */
    private static String trimOrEmpty(String value) {
        return value != null && !value.trim().equals("") ? value.trim() : "";
    }

    public static String getErrorString(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        return sw.toString();
    }

    public static String getEventPrettyPrint(NinjaEvent ninjaEvent) {
        final String eventName = ninjaEvent.getEventName();
        Map<String, Object> params = ninjaEvent.getParams();
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        // Internal params are merged in after the event params, so on a shared key the internal
        // value replaces the event's.
        params.putAll(ninjaEvent.getInternalParams());
        return getEventPrettyPrint(eventName, params);
    }

    public static String getEventPrettyPrint(String eventName, Map<String, Object> params) {
        String paramsString = "";

        if (params == null) {
            // No separator is added, so null params print as "Tracking [eventName=openwith no
            // params]".
            paramsString = "with no params";
        } else {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry != null) {
                    // Every entry, the first included, gets an "&" prefix: event "open" with {a=1}
                    // gives "Tracking [eventName=open&a=1]".
                    paramsString = paramsString.concat("&" + entry.getKey() + "=" + getValue(entry.getValue()));
                }
            }
        }

        return "Tracking [eventName=" + eventName + paramsString + "]";
    }

    public static String getValue(Object value) {
        String v;
        // Null prints as empty, so "k=" in the output may mean either null or an empty string.
        if (value == null) {
            v = "";
        } else if (value instanceof List || value instanceof Map) {
            // Collections are serialized rather than printed with toString()
            return serializer.toJson(value);
        } else {
            v = value.toString();
        }
        return v;
    }

    public static String joinUrl(String baseUrl, String path) {
        path = trimOrEmpty(path);
        baseUrl = trimOrEmpty(baseUrl);

        String url;

        if (baseUrl.endsWith("/") && path.startsWith("/")) {
            url = baseUrl.substring(0, baseUrl.length() - 1) + path;
        } else if (baseUrl.endsWith("/") && !path.startsWith("/")) {
            url = baseUrl + path;
        } else if (!baseUrl.endsWith("/") && path.startsWith("/")) {
            url = baseUrl + path;
        } else {
            url = baseUrl + "/" + path;
        }

        return url;
    }

    public static String listToString(List<String> list) {
        if (list == null) {
            return "NULL";
        }

        String string = "";

        for (String s : list) {
            // Each element is followed by " - ", the last one too: ["a","b"] gives "a - b - ", and
            // an empty list gives "".
            string += s + " - ";
        }

        return string;
    }

    public static <T> String mapToString(Map<String, T> map) {
        if (map == null) {
            return "NULL";
        }

        String string = "";

        for (String key : map.keySet()) {
            // Each entry ends with "\n ", and a null value prints as "NULL".
            string = string.concat(key + " -> "
                    + (map.get(key) != null ? map.get(key).toString() : "NULL") + "\n ");
        }

        return string;
    }
}
