/*
 * Holds the runtime settings for the Hydra event queue: identity values taken once from
 * ClientConfig, plus queue thresholds, stream choice, and event and parameter lists set afterwards
 * through setters. The lists are filtered as values are added, so they hold no empty strings or
 * duplicates. isEventTriggering and shouldTrackWithReferrer answer by checking membership in those
 * lists.
 */
package com.solrarel.clm.clm_android_ninja_base.config;

import android.content.Context;
import android.text.TextUtils;

import com.solrarel.clm.clm_android_ninja_base.ClientConfig;
import com.solrarel.clm.clm_android_ninja_base.Env;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class HydraConfig {
    private final Context context;
    private final Env environment;
    private final String userAgent;

    private Map<String, String> hydraParams = new HashMap<>();
    private List<String> knownParams = new ArrayList<>();
    private List<String> eventsWithReferrer = new ArrayList<>();
    private List<String> triggeredEvents = new ArrayList<>();

    /**
     * These defaults, equal to those of HydraConfiguration, apply until the setters are called;
     * the trigger time is in seconds.
     */
    private int triggerTimeSeconds = 30;
    private int triggerQueueSize = 150;
    private int maxQueueSize = 300;
    private String errorStreamName = "";

    private StreamType streamType = StreamType.EVENT;
    private String streamName = "";

    public HydraConfig(ClientConfig clientConfig) {
        userAgent = clientConfig.getAppVersionValue() != null ? clientConfig.getAppVersionValue() : "Android-Undefined";
        context = clientConfig.getContext();
        environment = clientConfig.getEnvironment();
        // Lowercased with Locale.ENGLISH so the result does not depend on the device locale; a
        // null stream name from ClientConfig throws NullPointerException here.
        streamName = clientConfig.getStreamName().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Replaces the previous list: it is cleared, then non-empty events are added once each, in
     * order.
     */
    public void addTriggeredEvents(List<String> events) throws JSONException {
        triggeredEvents.clear();
        for (String event : events) {
            if (!TextUtils.isEmpty(event) && !triggeredEvents.contains(event)) {
                triggeredEvents.add(event);
            }
        }
    }

    public Context getContext() {
        return context;
    }

    public Env getEnvironment() {
        return environment;
    }

    public Map<String, String> getHydraParams() {
        return hydraParams;
    }

    public List<String> getKnownParams() {
        return knownParams;
    }

    public int getMaxQueue() {
        return maxQueueSize;
    }

    public String getStreamName() {
        // With the ERROR type the error stream name is returned whenever it is non-null, including
        // the empty default; EVENT and SURVEY use streamName.
        if (streamType == StreamType.ERROR && errorStreamName != null) {
            return errorStreamName;
        }
        return streamName;
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public int getTriggerQueue() {
        return triggerQueueSize;
    }

    public int getTriggerTimeInMillis() {
        // Converts the stored seconds to milliseconds, e.g. the default 30 becomes 30000.
        return triggerTimeSeconds * 1000;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isEventTriggering(String event) {
        return triggeredEvents.contains(event);
    }

    public void setErrorStreamName(String errorStreamName) {
        this.errorStreamName = errorStreamName.toLowerCase(Locale.ENGLISH);
    }

    /**
     * The list is not cleared first, so repeated calls add to what earlier calls stored.
     */
    public void setEventsWithReferrer(List<String> events) throws JSONException {
        for (String event : events) {
            if (!TextUtils.isEmpty(event) && !eventsWithReferrer.contains(event)) {
                eventsWithReferrer.add(event);
            }
        }
    }

    public void setHydraParams(Map<String, String> params) {
        hydraParams = params;
    }

    /**
     * The six fixed keys always lead the list and the caller's entries follow, skipping empty ones
     * and repeats; for example ["cC", "x", ""] yields v, dt, gaid, cC, ninjaVer, mv, x.
     */
    public void setKnownParams(List<String> params) throws JSONException {
        knownParams.clear();

        //Mandatory parameters
        knownParams.add("v");
        knownParams.add("dt");
        knownParams.add("gaid");

        knownParams.add("cC"); //country
        knownParams.add("ninjaVer");
        knownParams.add("mv");

        for (String param : params) {
            if (!TextUtils.isEmpty(param) && !knownParams.contains(param)) {
                knownParams.add(param);
            }
        }
    }

    public void setMaxQueueSize(int size) {
        this.maxQueueSize = size;
    }

    /**
     * Stored as given, without the lowercasing applied in the constructor.
     */
    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public void setStreamType(StreamType streamType) {
        this.streamType = streamType;
    }

    public void setTriggerQueueSize(int size) {
        this.triggerQueueSize = size;
    }

    public void setTriggerTime(int time) {
        triggerTimeSeconds = time;
    }

    public boolean shouldTrackWithReferrer(String event) {
        return eventsWithReferrer.contains(event);
    }
}
