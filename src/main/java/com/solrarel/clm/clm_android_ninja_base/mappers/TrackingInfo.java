/*
 * Carries the outcome of mapping an event for one tracker: the name to send, its parameters and
 * whether to track at all. The Boolean constructor leaves name null and params empty; the named
 * constructor keeps tracking on and holds the given map.
 */
package com.solrarel.clm.clm_android_ninja_base.mappers;

import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class TrackingInfo {

    private Map<String, Object> params = new HashMap<>();
    private boolean track = true;
    private String name;

    public TrackingInfo(Boolean shouldTrack) {
        track = shouldTrack;
    }

    public TrackingInfo(String name, Map<String, Object> rawParams) {
        this.name = name;
        this.params = rawParams;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public boolean shouldTrack() {
        return track;
    }

    @Override
    public String toString() {
        return "TrackingInfo{" +
                "name='" + name + '\'' +
                ", params=" + StringUtils.mapToString(params) +
                ", shouldTrack=" + track +
                '}';
    }
}
