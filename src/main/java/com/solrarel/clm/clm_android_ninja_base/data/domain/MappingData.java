/*
 * Holds the matrix in the form the library applies: maps of name mappings, tracker configurations
 * and custom market configurations, the list of available trackers, the matrix version and the
 * next update hour. It is a plain mutable holder with no checks; each getter returns the stored
 * reference, so changing a returned list or map changes this object.
 */
package com.solrarel.clm.clm_android_ninja_base.data.domain;

import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;

import java.util.List;
import java.util.Map;

/**
 * The matrix as the library applies it.
 */
public class MappingData {
    private Map<String, NameMapping> nameMappings;
    private Map<String, TrackerConfigurationData> trackerConfigurations;
    private Map<String, CustomMarketConfigurationData> customMarketConfigurations;
    /**
     * Null until setAvailableTrackers runs, as is every reference field here until its setter
     * runs.
     */
    private List<String> availableTrackers;
    private String matrixVersion;
    /**
     * Reads 0 before its setter runs, since an int field cannot be null.
     */
    private int nextUpdateHour;

    public List<String> getAvailableTrackers() {
        return availableTrackers;
    }

    public Map<String, CustomMarketConfigurationData> getCustomMarketConfigurations() {
        return customMarketConfigurations;
    }

    public String getMatrixVersion() {
        return matrixVersion;
    }

    public Map<String, NameMapping> getNameMappings() {
        return nameMappings;
    }

    public int getNextUpdateHour() {
        return nextUpdateHour;
    }

    public Map<String, TrackerConfigurationData> getTrackerConfigurations() {
        return trackerConfigurations;
    }

    /**
     * The list is kept as given, so later changes the caller makes to it show through the getter.
     */
    public void setAvailableTrackers(List<String> availableTrackers) {
        this.availableTrackers = availableTrackers;
    }

    public void setCustomMarketConfigurations(Map<String, CustomMarketConfigurationData> customMarketConfigurations) {
        this.customMarketConfigurations = customMarketConfigurations;
    }

    public void setMatrixVersion(String matrixVersion) {
        this.matrixVersion = matrixVersion;
    }

    public void setNameMappings(Map<String, NameMapping> nameMappings) {
        this.nameMappings = nameMappings;
    }

    public void setNextUpdateHour(int nextUpdateHour) {
        this.nextUpdateHour = nextUpdateHour;
    }

    public void setTrackerConfigurations(Map<String, TrackerConfigurationData> trackerConfigurations) {
        this.trackerConfigurations = trackerConfigurations;
    }
}
