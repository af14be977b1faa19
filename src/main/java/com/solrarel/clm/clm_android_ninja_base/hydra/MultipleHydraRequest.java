package com.solrarel.clm.clm_android_ninja_base.hydra;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates multiple tracks for Hydra
 */
public class MultipleHydraRequest {

    private JSONArray tracks = new JSONArray();

    public void addTrack(String track) {
        // Tracks are added as strings, so each one is serialised as a quoted JSON string, not a
        // nested object.
        tracks.put(track);
    }

    /**
     * Creates the JSON object with the tracks array
     * @return the JSON object
     */
    public String getString() {
        JSONObject jsonRequest = new JSONObject();
        try {
            // A JSONException here yields an empty object with no tracks rather than a partial
            // request.
            jsonRequest.put("tracks", tracks);
        } catch (JSONException e) {
            return "{}"; //NOSONAR
        }

        return jsonRequest.toString();
    }
}
