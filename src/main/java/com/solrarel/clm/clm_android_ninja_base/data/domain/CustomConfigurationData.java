/*
 * Holds one configuration entry made of a hydra path, a string-to-string hydraParams map and a
 * trackers list of strings, with plain getters and setters and a toString that puts each field on
 * its own line for logging.
 */
package com.solrarel.clm.clm_android_ninja_base.data.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomConfigurationData {
    private String hydraPath;
    /**
     * Starts as an empty map, so a freshly built instance returns a non-null map. setHydraParams
     * stores whatever reference it gets, including null.
     */
    private Map<String, String> hydraParams = new HashMap<>();
    /**
     * Unlike hydraParams, this has no default and stays null until setTrackers is called.
     */
    private List<String> trackers;

    public Map<String, String> getHydraParams() {
        return hydraParams;
    }

    public String getHydraPath() {
        return hydraPath;
    }

    public List<String> getTrackers() {
        return trackers;
    }

    public void setHydraParams(Map<String, String> hydraParams) {
        this.hydraParams = hydraParams;
    }

    public void setHydraPath(String hydraPath) {
        this.hydraPath = hydraPath;
    }

    public void setTrackers(List<String> trackers) {
        this.trackers = trackers;
    }

    @Override
    public String toString() {
        return "CustomConfigurationData{" +
                "\nhydraPath='" + hydraPath + '\'' +
                ", \nhydraParams=" + hydraParams +
                ", \ntrackers=" + trackers +
                '\n' +
                '}';
    }
}
