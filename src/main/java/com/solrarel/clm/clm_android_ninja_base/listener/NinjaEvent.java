/*
 * Holds one tracking event as a map of key-value params. Setters for session, counters, type, name
 * and timestamp store each value both in a field and under a short key in that map. Getters for
 * ad, location and category ids read back from the map, and toString turns the whole map into a
 * URL query string for sending.
 */
package com.solrarel.clm.clm_android_ninja_base.listener;

import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NinjaEvent{

    /**
     * Strings start as N/A so an unset value still serializes, but type has no default and stays
     * null until setType.
     */
    private String sessionLong = "N/A", session = "N/A", timestamp = "N/A", eventName = "N/A", type;
    private Long sessionLongCounter, counter;
    /**
     * One map holds both caller pairs and the short internal keys, so addPair with an internal key
     * such as s replaces the session value.
     */
    private Map<String, Object> params = new HashMap<>();

    public void addPair(String key, String value) {
        this.params.put(key, value);
    }

    public String getAdId() {
        // A missing key gives an empty string rather than null.
        if (!params.containsKey("adId")) {
            return "";
        }

        return StringUtils.getValue(params.get("adId"));
    }

    public Integer getCityId() {
        if (!params.containsKey("cityId")) {
            return null;
        }

        // Returns null when absent, but a present non-numeric value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(StringUtils.getValue(params.get("cityId")));
    }

    public Integer getCl1Id() {
        // Keys are case-sensitive and spelled with a capital L, as cL1Id through cL4Id.
        if (!params.containsKey("cL1Id")) {
            return null;
        }

        return Integer.parseInt(StringUtils.getValue(params.get("cL1Id")));
    }

    public Integer getCl2Id() {
        if (!params.containsKey("cL2Id")) {
            return null;
        }

        return Integer.parseInt(StringUtils.getValue(params.get("cL2Id")));
    }

    /**
     * Unlike the other id getters this returns primitive 0 when absent, so absence and a stored 0
     * look the same.
     */
    public int getCl3Id() {
        if (!params.containsKey("cL3Id")) {
            return 0;
        }

        return Integer.parseInt(StringUtils.getValue(params.get("cL3Id")));
    }

    public Integer getCl4Id() {
        if (!params.containsKey("cL4Id")) {
            return null;
        }

        return Integer.parseInt(StringUtils.getValue(params.get("cL4Id")));
    }

    public Long getCounter() {
        return counter;
    }

    public String getCountryCode() {
        if (!params.containsKey("cC")) {
            return "";
        }

        return StringUtils.getValue(params.get("cC"));
    }

    public String getEventName(){
        return eventName;
    }

    public Map<String, Object> getInternalParams() {
        // Built from the fields, not from params, so values put under these keys by addPair or
        // setParams are not reflected here.
        Map<String, Object> params = new HashMap<>();

        params.put("sl", sessionLong);
        params.put("s", session);
        params.put("c", counter);
        params.put("cl", sessionLongCounter);
        params.put("tN", type);
        params.put("eN", eventName);
        params.put("t", timestamp);

        return params;
    }

    public Map<String, Object> getParams(){
        // The live map is returned, so changes made by a caller alter what toString later sends.
        return params;
    }

    public Integer getRegionId() {
        if (!params.containsKey("regionId")) {
            return null;
        }

        return Integer.parseInt(StringUtils.getValue(params.get("regionId")));
    }

    public String getResultsetType(){
        return type;
    }

    public String getSearchString() {
        if (!params.containsKey("searchString")) {
            return "";
        }

        return StringUtils.getValue(params.get("searchString"));
    }

    public String getSession(){return session;}

    public String getSessionLong(){
        return sessionLong;
    }

    public Long getSessionLongCounter() {
        return sessionLongCounter;
    }

    public long getTimestamp(){
        // Throws NumberFormatException while timestamp is still the default N/A.
        return Long.parseLong(timestamp);
    }

    public String getType(){
        return type;
    }

    public void setEventName(String eventName){
        this.eventName = eventName;
        params.put("eN", eventName);
    }

    public void setParams(Map<String, Object> value){
        // Clearing also removes the internal keys, while the fields keep their old values, so
        // getInternalParams and the sent string can then disagree.
        params.clear();
        params.putAll(value);
    }

    public void setSession(String value){
        session = value;
        params.put("s", value);
    }

    public void setSessionCounter(Long counter) {
        this.counter = counter;
        params.put("c", counter);
    }

    public void setSessionLong(String sessionLong){
        this.sessionLong = sessionLong;
        params.put("sl", sessionLong);
    }

    public void setSessionLongCounter(Long sessionLongCounter) {
        this.sessionLongCounter = sessionLongCounter;
        params.put("cl", sessionLongCounter);
    }

    public void setTimeStamp(String timestamp){
        this.timestamp = timestamp;
        params.put("t", timestamp);
    }

    public void setType(String type){
        this.type = type;
        params.put("tN", type);
    }

    @Override
    public String toString() {
        String url = "";

        try{
            for (Map.Entry<String, Object> param : params.entrySet()) {
                // Null values are skipped, and only values are encoded in UTF-8; keys go in as
                // they are.
                if (param.getValue() != null){
                    url += param.getKey() + "=" + URLEncoder.encode(StringUtils.getValue(param.getValue()), "UTF-8") + "&";
                }
            }

            // Since setTimeStamp also puts t into params, t appears twice. Example: params eN=a
            // and t=5 give eN=a&t=5&t=5, with the leading pairs in HashMap order.
            url += "t=" + timestamp; // add timestamp at the end

            Logger.d("FINAL STRING", url);

        } catch(UnsupportedEncodingException e) {
            // UTF-8 is a required Java charset, so this branch is not expected to run; if it did,
            // the partly built string would be returned.
            Logger.e(e);
        }

        return url;
    }
}
