package com.solrarel.clm.clm_android_ninja_base.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tracker's configuration object from the matrix, read by the subclasses.
 */
public class Configuration {

    /**
     * Protected so subclasses read their own keys straight from the matrix object.
     */
    protected JSONObject config;

    public Configuration(JSONObject config) throws JSONException {
        this.config = config;
    }
}
