/*
 * Reads the Hydra tracker settings from its JSON config, on top of the params and paths parsed by
 * CustomConfiguration. It fetches three event or parameter lists through JsonUtils.getArrayForKey
 * and reads three integer limits. This parsing runs after the superclass constructor and only for
 * a non-null config; integer keys that are absent keep their defaults.
 */
package com.solrarel.clm.clm_android_ninja_base.config;

import com.solrarel.clm.clm_android_ninja_base.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HydraConfiguration extends CustomConfiguration {

    private List<String> triggeredEvents = new ArrayList<>();
    private List<String> knownParams = new ArrayList<>();
    private List<String> eventsWithReferrer = new ArrayList<>();
    /**
     * Defaults of 30, 150 and 300 stay in force when "trigger_time", "trigger_queue_size" or
     * "max_queue_size" is missing.
     */
    private int triggerTime = 30;
    private int triggerQueueSize = 150;
    private int maxQueueSize = 300;

    public HydraConfiguration(JSONObject config) throws JSONException {
        super(config);

        if (this.config != null) {
            parseTriggeredEvents();
            parseTriggerQueueSize();
            parseMaxQueueSize();
            parseKnownParams();
            parseEventsWithReferrer();
            parseTriggerTime();
        }
    }

    private void parseEventsWithReferrer() throws JSONException {
        eventsWithReferrer = JsonUtils.getArrayForKey(config, "eventsWithReferrer");
    }

    private void parseKnownParams() throws JSONException {
        knownParams = JsonUtils.getArrayForKey(config, "knownParameters");
    }

    private void parseMaxQueueSize() throws JSONException {
        if (config.has("max_queue_size")) {
            // getInt throws JSONException when the value cannot be read as a number, which aborts
            // the constructor.
            maxQueueSize = config.getInt("max_queue_size");
        }
    }

    private void parseTriggerQueueSize() throws JSONException {
        if (config.has("trigger_queue_size")) {
            triggerQueueSize = config.getInt("trigger_queue_size");
        }
    }

    private void parseTriggerTime() throws JSONException {
        if (config.has("trigger_time")) {
            triggerTime = config.getInt("trigger_time");
        }
    }

    private void parseTriggeredEvents() throws JSONException {
        // The whole list is replaced by what JsonUtils returns for "triggeredEvents" rather than
        // merged with the initial empty list.
        triggeredEvents = JsonUtils.getArrayForKey(config, "triggeredEvents");
    }

    public List<String> getEventsWithReferrer() {
        return eventsWithReferrer;
    }

    public List<String> getKnownParams() {
        return knownParams;
    }

    public int getMaxQueueSize() {
        return maxQueueSize;
    }

    public int getTriggerQueueSize() {
        return triggerQueueSize;
    }

    public int getTriggerTime() {
        return triggerTime;
    }

    public List<String> getTriggeredEvents() {
        return triggeredEvents;
    }

    @Override
    public String toString() {
        // Includes the inherited streamName, errorStreamName and params alongside this class's own
        // fields.
        return "HydraConfiguration{" +
                "triggeredEvents=" + triggeredEvents +
                ", knownParams=" + knownParams +
                ", eventsWithReferrer=" + eventsWithReferrer +
                ", triggerTime=" + triggerTime +
                ", triggerQueueSize=" + triggerQueueSize +
                ", maxQueueSize=" + maxQueueSize +
                ", streamName='" + streamName + '\'' +
                ", errorStreamName='" + errorStreamName + '\'' +
                ", params=" + params +
                '}';
    }
}
