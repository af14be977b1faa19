/*
 * Extends the base tracker configuration with three optional JSON entries: a string map under
 * "params", a stream name under "path" and an error stream name under "error_path". The entries
 * are read only when the base constructor leaves a non-null config, and absent keys keep the empty
 * defaults.
 */
package com.solrarel.clm.clm_android_ninja_base.config;

import com.solrarel.clm.clm_android_ninja_base.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomConfiguration extends Configuration {

    public static final String PATH = "path";
    public static final String PARAMS = "params";
    public static final String ERROR_PATH = "error_path";

    /**
     * Protected so that subclasses such as HydraConfiguration can read it, as its toString does.
     */
    protected Map<String, String> params = new HashMap<>();
    protected String streamName = "";
    protected String errorStreamName = "";

    public CustomConfiguration(JSONObject config) throws JSONException {
        super(config);

        if (this.config != null) {
            parseParams();
            parsePath();
            parseErrorPath();
        }
    }

    /**
     * Each key of the "params" object is copied with getString. A "params" value that is not a
     * JSON object makes getJSONObject throw JSONException, which leaves the constructor.
     */
    private void parseParams() throws JSONException {
        if (config.has(PARAMS)) {
            Logger.d("CustomConfiguration", "Updating params");
            JSONObject paramsJson = config.getJSONObject(PARAMS);
            Iterator<String> keys = paramsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = paramsJson.getString(key);
                Logger.d("CustomConfiguration", "Tracker custom param added, key: " + key + " -  value: " + value);
                params.put(key, value);
            }
        }
    }

    private void parsePath() throws JSONException {
        if (config.has(PATH)) {
            streamName = config.getString(PATH);
        }
    }

    private void parseErrorPath() throws JSONException {
        if (config.has(ERROR_PATH)) {
            errorStreamName = config.getString(ERROR_PATH);
        }
    }

    public String getErrorStream() {
        return errorStreamName;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getStreamName() {
        return streamName;
    }
}
