/*
 * Holds the tracker configurations loaded from the mapping, the list of tracker keys that may run,
 * and the matrix version, all behind a lazily created shared instance. addConfiguration pushes
 * each configuration to Ninja and records it in a map keyed by tracker key. clear nulls the
 * configuration on every tracker Ninja returns and empties that map, so a reload calls clear
 * before adding. Lookups by tracker or by key read only the map.
 */
package com.solrarel.clm.clm_android_ninja_base.config;

import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.trackers.Tracker;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Configuration Manager
 *
 * Responsibilities:
 *      Keep all configurations from different trackers.
 *      Clear all configurations from trackers.
 *      Add configurations respective their trackers.
 *      Keep  configurations for when necessary.
 */

public class ConfigurationManager {

    /**
     * Keyed by tracker key; a later addConfiguration with the same key replaces the earlier entry.
     */
    private Map<String, TrackerConfigurationData> configurations = new HashMap<>();
    private List<String> availableTrackerKeys = new ArrayList<>();
    /**
     * Stays "unknown" until setMatrixVersion is called.
     */
    private String matrixVersion = "unknown";

    private void resetTrackerConfigurations() {
        for (Tracker tracker : Ninja.getTrackers().values()) {
            tracker.setConfiguration(null);
        }
    }

    private static ConfigurationManager instance;

    /**
     * Creates the instance on the first call and reuses it afterwards; setInstance can replace it.
     */
    public static ConfigurationManager getInstance() {
        if (instance == null) {
            instance = new ConfigurationManager();
        }
        return instance;
    }

    public static void setInstance(ConfigurationManager manager) {
        instance = manager;
    }

    public void addConfiguration(String trackerKey, TrackerConfigurationData configData) {
        try {
            Logger.d("ConfigurationManager", "Creating configuration for tracker " + trackerKey);
            // Ninja is updated before the map, so if that call throws, the error is only logged
            // and the map keeps no new entry for this key.
            Ninja.setConfiguration(trackerKey, configData);
            configurations.put(trackerKey, configData);
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    public void availableTrackers(List<String> trackers) {
        if (trackers != null) {
            // The given list object itself is kept and "H" is appended to it, so the caller's list
            // also gains that key; a null argument leaves the previous list in place.
            availableTrackerKeys = trackers;

            // Adds Hydra all the times
            availableTrackerKeys.add("H");
        }
    }

    public void clear() {
        resetTrackerConfigurations();
        configurations.clear();
    }

    public List<String> getAvailableTrackers() {
        return availableTrackerKeys;
    }

    /**
     * Returns null for a null tracker or when no configuration was added under its key.
     */
    public TrackerConfigurationData getConfigurationForTracker(Tracker tracker) {
        if (tracker == null) {
            return null;
        }

        Logger.d("ConfigurationManager", "Getting configuration for tracker: " + tracker.getKey());
        Logger.d("ConfigurationManager", "Keys: " + configurations.keySet().toString());

        if (configurations.containsKey(tracker.getKey())) {
            return configurations.get(tracker.getKey());
        }
        return null;
    }

    public TrackerConfigurationData getConfigurationForTracker(String trackerKey) {
        if (trackerKey == null) {
            return null;
        }

        Logger.d("ConfigurationManager", "Getting configuration for tracker: " + trackerKey);
        Logger.d("ConfigurationManager", "Keys: " + configurations.keySet().toString());

        if (configurations.containsKey(trackerKey)) {
            return configurations.get(trackerKey);
        }
        return null;
    }

    public String getMatrixVersion() {
        return matrixVersion;
    }

    public void setMatrixVersion(String matrixVersion) {
        this.matrixVersion = matrixVersion;
    }
}
