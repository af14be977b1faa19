package com.solrarel.clm.clm_android_ninja_base.data.domain;

import java.util.Map;

/**
 * The names that one event or parameter takes, keyed by tracker key; a null name drops it for that
 * tracker.
 */
public class NameMapping {
    private final Map<String, String> namesByTracker;

    public NameMapping(Map<String, String> namesByTracker) {
        this.namesByTracker = namesByTracker;
    }

    /**
     * True even when the stored name is null, so this tells "dropped for this tracker" apart from
     * "not listed".
     */
    public boolean containsNameByTracker(String trackerKey) {
        return namesByTracker.containsKey(trackerKey);
    }

    public String getNameByTracker(String trackerKey) {
        return namesByTracker.get(trackerKey);
    }

    @Override
    public String toString() {
        return "NameMapping{" + namesByTracker + '}';
    }
}
