/*
 * Builds NinjaEvents from a type, name and params, stamped with session identifiers, and sends
 * each one by starting a new HydraPostAsyncTask. Each task is built from the config, the webview
 * cookies from the base client and one TracksDB shared by every task. flush starts a task with
 * empty name and payload. A failure in flush is itself reported as an error event through the same
 * track path. The sessionLong field keeps the long-session id of the last event built.
 */
package com.solrarel.clm.clm_android_ninja_base.hydra;

import com.solrarel.clm.clm_android_ninja_base.config.HydraConfig;
import com.solrarel.clm.clm_android_ninja_base.database.TracksDB;
import com.solrarel.clm.clm_android_ninja_base.error.ErrorName;
import com.solrarel.clm.clm_android_ninja_base.listener.NinjaEvent;
import com.solrarel.clm.clm_android_ninja_base.network.BaseAsyncDBClient;
import com.solrarel.clm.clm_android_ninja_base.network.HydraPostAsyncTask;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class AsyncDBHydraClient extends BaseAsyncDBClient {

    private TracksDB   tracksDb;
    private HydraConfig config;

    /**
     * Empty until the first getNinjaEvent call, then replaced on every call.
     */
    private String sessionLong = "";

    public AsyncDBHydraClient(HydraConfig config) {
        // The base client takes its context, target URL and trigger interval from the same config
        // that later feeds each task.
        super(config.getContext(),
                config.getEnvironment().getUrl(),
                config.getTriggerTimeInMillis()
        );

        tracksDb = new TracksDB(config.getContext());
        this.config = config;
    }

    /**
     * The error name becomes both the event name and the name passed to track, and the event type
     * is error_eN. Tracker H and the error text go in as pairs.
     */
    private void trackError(Exception e, String eventName) {
        Map<String, Object> params = new HashMap<>();
        params.put("tracker", "H");
        params.put("info", StringUtils.getErrorString(e));

        NinjaEvent event = getNinjaEvent("error_eN", eventName, params);
        track(eventName, event);
    }

    public void flush() {
        try {
            HydraPostAsyncTask task = getTask();
            // Empty strings stand in the name and payload slots that track fills with the event
            // name and its encoded string.
            task.execute("", "", String.valueOf(true));
        } catch (Exception e) {
            // Reporting builds another task through track; if that throws too, the exception
            // leaves flush uncaught.
            trackError(e, ErrorName.FLUSH_ERROR_NAME);
            Logger.e(e);
        }

    }

    /**
     * For track type errors
     *
     * @param errorType the error type
     * @param errorName the error name
     * @param params    the error params
     * @return the built error event
     */
    public NinjaEvent getErrorNinjaEvent(String errorType, String errorName, Map<String, Object> params) {
        // An error event is built exactly as any other event, under its error type.
        return getNinjaEvent(errorType, errorName, params);
    }

    /**
     * Called to create an event object
     *
     * @param eventType   the event type
     * @param eventName   the event name
     * @param params      the params passed
     * @return the builded Hydra event
     */
    public NinjaEvent getNinjaEvent(String eventType, String eventName, Map<String, Object> params) {
        NinjaEvent event = new NinjaEvent();

        // A new UserIdentifiers per event reads and rewrites the stored session cookie, so every
        // event built advances the session counter by one and pushes expiry ten minutes past now.
        // Example: a stored counter of 3 with expiry still ahead gives this event counter 4.
        UserIdentifiers identifiers = new UserIdentifiers();

        Long sessionLongCounter = identifiers.getSessionLongCounter();
        String sessionId = identifiers.getSession();
        Long sessionCounter = identifiers.getSessionCounter();
        long firstEventTime = identifiers.getCurrentTimeMillis();
        sessionLong = identifiers.getSessionLong();
        event.setSessionLong(sessionLong);
        event.setSession(sessionId);
        event.setSessionLongCounter(sessionLongCounter);
        event.setSessionCounter(sessionCounter);

        event.setType(eventType);
        event.setEventName(eventName);

        // Null values are skipped, and a value whose conversion throws is silently dropped. Keys
        // sl, s, c, cl, tN or eN replace the session fields just put into the same map.
        for (Map.Entry<String, Object> entry : params.entrySet()){
            try {
                if (entry.getValue() != null) {
                    String value = StringUtils.getValue(entry.getValue());
                    event.addPair(entry.getKey(), value);
                }
            } catch (Exception e) {
            }
        }


        // Set after the params, so a caller-supplied t pair is overwritten with the session start
        // time.
        event.setTimeStamp(firstEventTime + "");

        return event;
    }

    public String getSessionLong() {
        return sessionLong;
    }



    @Override
    public HydraPostAsyncTask getTask() {
        // A new task each time, since an Android AsyncTask can be executed only once.
        return new HydraPostAsyncTask(config, getWebViewCookies(), tracksDb);
    }

    @Override
    public void track(String eventName, NinjaEvent event) {
        Logger.i("DEBUG_NINJA_LOGS-HYDRA", StringUtils.getEventPrettyPrint(event));

        HydraPostAsyncTask task = getTask();
        // The payload is the event's URL-encoded query string from NinjaEvent.toString.
        task.execute(eventName, event.toString(), String.valueOf(true));
    }
}
