/*
 * Translates an event and its parameters into the names one tracker expects, using NameMapping
 * entries keyed by the original name. getTrackingInfo renames each parameter key with
 * getMappedName and drops those that resolveParamValue rules out. buildTrackingInfo then maps the
 * event name, or falls back on the tracker's default. All lookups read the shared nameMappings,
 * which setMappings replaces, and the instance is a lazily created singleton.
 */
package com.solrarel.clm.clm_android_ninja_base.mappers;

import com.solrarel.clm.clm_android_ninja_base.data.domain.NameMapping;
import com.solrarel.clm.clm_android_ninja_base.trackers.Tracker;

import java.util.HashMap;
import java.util.Map;

public class MappingManager {

    private static MappingManager instance;
    private Map<String, NameMapping> nameMappings = new HashMap<>();

    /**
     * Reached only when no mapped event name exists: a tracker that tracks by default keeps the
     * original name, otherwise a TrackingInfo with tracking off and no name is returned.
     */
    private TrackingInfo createTrackingInfo(Tracker tracker, String eventName, Map<String, Object> params) throws Exception {
        if (tracker.shouldTrackEventByDefault()) {
            return new TrackingInfo(eventName, params);
        } else {
            return new TrackingInfo(false);
        }
    }

    /**
     * Falls back to the original name when either the name or the tracker has no entry; for
     * example a mapping "price" to {"t1": "value"} yields "value" for tracker key "t1" and "price"
     * for any other key.
     */
    private String getMappedName(String trackerKey, String eventName) {
        if (nameMappings.containsKey(eventName)) {
            NameMapping mapping = nameMappings.get(eventName);
            if (mapping.containsNameByTracker(trackerKey)) {
                return mapping.getNameByTracker(trackerKey);
            }
        }

        return eventName;
    }

    private TrackingInfo buildTrackingInfo(Tracker tracker, String eventName, Map<String, Object> params) throws Exception {
        if (nameMappings.containsKey(eventName)) {
            NameMapping mapping = nameMappings.get(eventName);
            String name = mapping.getNameByTracker(tracker.getKey());
            if (name != null) {
                return new TrackingInfo(name, params);
            }
        }

        return createTrackingInfo(tracker, eventName, params);
    }

    private Object resolveParamValue(Tracker tracker, String paramName) throws Exception {
        String trackerKey = tracker.getKey();

        if (nameMappings.containsKey(paramName)) {
            NameMapping mapping = nameMappings.get(paramName);
            if (mapping.containsNameByTracker(trackerKey)) {
                Object nameByTracker = mapping.getNameByTracker(trackerKey);

                // An explicit null mapping for this tracker excludes the parameter; any non-null
                // value keeps it.
                return nameByTracker == null ? Boolean.FALSE : nameByTracker;
            }
        }
        // if nameMappings for paramName doesn't contain tracker and tracker default is true return
        // true otherwise return false in case of tracker default false else add by default
        if(tracker.shouldAddParamByDefault()){
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    public static MappingManager getInstance() {
        if (instance == null) {
            instance = new MappingManager();
        }
        return instance;
    }

    public TrackingInfo getTrackingInfo(String methodCall, Tracker tracker, String eventName, Map<String, Object> rawParams) throws Exception {

        Map<String, Object> parameters = new HashMap<>();

        for (Map.Entry<String, Object> rawParam : rawParams.entrySet()) {
            String key = rawParam.getKey();
            Object value = rawParam.getValue();

            String mappedKey = getMappedName(tracker.getKey(), key);
            Object resolvedValue = resolveParamValue(tracker, key);

            // Only a Boolean false drops the parameter; the resolved value just gates inclusion,
            // and the original value is stored under the mapped key.
            if ((resolvedValue instanceof Boolean) && !(Boolean) resolvedValue) {
                continue;
            }

            parameters.put(mappedKey, value);
        }

        return buildTrackingInfo(tracker, eventName, parameters);
    }

    public void setMappings(Map<String, NameMapping> mappings) {
        this.nameMappings = mappings;
    }
}
