/*
 * Acts as a static facade that fans calls out to every registered tracker in one shared map keyed
 * by tracker key. init must run first: it creates and starts the Hydra tracker, loads the
 * configuration matrix, schedules its periodic refresh and hooks activity lifecycle callbacks.
 * Events and views go through dispatchEvent. There, per tracker, the mapping manager turns the
 * name and params into tracker-specific tracking info, and the configuration's list of available
 * trackers gates delivery. Each per-tracker call runs in its own try/catch, so one failing tracker
 * is reported through trackError and the loop goes on with the rest. Errors are themselves sent
 * only through the Hydra tracker.
 */
package com.solrarel.clm.clm_android_ninja_base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationManager;
import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationMatrixManager;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.listener.NinjaEvent;
import com.solrarel.clm.clm_android_ninja_base.listener.OnEventListener;
import com.solrarel.clm.clm_android_ninja_base.mappers.MappingManager;
import com.solrarel.clm.clm_android_ninja_base.mappers.TrackingInfo;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_base.receiver.NinjaAlarmsManager;
import com.solrarel.clm.clm_android_ninja_base.receiver.UpdateMatrixAlarmReceiver;
import com.solrarel.clm.clm_android_ninja_base.trackers.HydraTracker;
import com.solrarel.clm.clm_android_ninja_base.trackers.Tracker;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.NetworkUtils;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;
import com.solrarel.clm.clm_android_ninja_base.webview.NinjaJSInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the tracking library: dispatches events and views to the registered trackers.
 */
public class Ninja {

    public final static String DEBUG_NINJA_LOGS = "DEBUG_NINJA_LOGS";

    /**
     * Hydra is held separately from the map because it builds every NinjaEvent, supplies default
     * params and receives all error reports; it stays set even after removeTrackers clears the
     * map.
     */
    protected static HydraTracker hydra;
    /**
     * Keyed by tracker.getKey(), so registering a second tracker with the same key replaces the
     * first; HashMap gives no fixed iteration order for dispatch.
     */
    protected static Map<String, Tracker> trackers = new HashMap<>();
    /**
     * Not instantiable; all members are static.
     */
    private Ninja() {
    }

    /**
     * Assigned at the start of init even when null, so a failed init leaves it null and
     * forceUpdateMatrix then does nothing.
     */
    protected static ClientConfig clientConfig;
    private static CountryProvider countryProvider;

    /**
     * Bridges listener callbacks back into Ninja's static methods; it is handed to
     * ConfigurationMatrixManager so events and errors raised while loading the matrix take the
     * normal tracking path.
     */
    private static OnEventListener eventListener = new OnEventListener() {
        @Override
        public void trackError(String errorDetails, String methodName, String errorName, String trackerName) {
            Ninja.trackError(errorDetails, methodName, errorName, trackerName);
        }

        @Override
        public void trackEvent(String event) {
            Ninja.trackEvent(event);
        }

        @Override
        public void trackEvent(String event, Map<String, Object> dictionary) {
            Ninja.trackEvent(event, dictionary);
        }
    };

    /**
     * A tracker counts as enabled only if its key appears in the configuration's available-tracker
     * list; this is checked both at registration and again on every dispatched event.
     */
    private static boolean isTrackerEnabled(Tracker tracker){
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        List<String> availableTrackers = configurationManager.getAvailableTrackers();
        boolean isOn = availableTrackers.contains(tracker.getKey());
        Logger.d("isTrackerOn: " + tracker.getKey() + ": " + isOn + ", available: " + StringUtils.listToString(availableTrackers) );

        return isOn;
    }

    /**
     * Reached only through onInstallReferrerReceived, which requires the listener's Secure token.
     */
    private static void dispatchInstallReferrer(Context context, Intent intent) {
        String errorDetails;
        for (Tracker tracker : trackers.values()) {
            try {
                if (tracker.isInitialized()) {
                    tracker.onInstallReferrerReceived(context, intent);
                } else {
                    Logger.w("Ninja", "Tracker " + tracker.getTrackerName() + " is not initialized");
                }
            } catch (Exception e) {
                errorDetails = StringUtils.getErrorString(e);

                String error = "INSTALL_REFERRER";
                String location = "Ninja:onInstallReferrerReceived";

                Ninja.trackError(errorDetails, location, error, tracker.getTrackerName());

                Logger.e("Ninja", "Error while trying to call onInstallReferrerReceived for tracker: " + tracker.getTrackerName());
                Logger.e("Ninja", e);
            }
        }

    }

    /**
     * A default mapping is loaded whenever the manager has no data, so events can still be mapped
     * offline or between fetches. A remote fetch happens only when the interval has passed and the
     * device is online. Nothing here touches the last-update time, so a due check that finds no
     * connectivity stays due for the next call.
     */
    private static void refreshConfigurationMatrix(Context context) {
        ConfigurationMatrixManager manager = ConfigurationMatrixManager.getInstance(context, eventListener);
        if (!manager.hasData())
            manager.loadDefaultMapping();

        if (isMatrixUpdateDue()) {
            if (NetworkUtils.hasConnectivity(context)) {
                Logger.d("Ninja", "Request Matrix");
                manager.setUpMapping();
            }
        } else {
            Logger.d("Ninja", "Not enough time had passed, so the matrix should not be retrieved");
        }
    }

    /**
     * For example, with a stored interval of 24 the threshold is 24 × 3,600,000 = 86,400,000 ms. A
     * last update 25 hours ago gives a diff of 90,000,000 ms, so the update is due. The comparison
     * is strict, so a diff of exactly the interval is not due.
     */
    private static boolean isMatrixUpdateDue(){
        Long diff = System.currentTimeMillis() - PreferencesManager.getLastUpdate();
        // the update interval is stored in hours
        Long updateInterval = (PreferencesManager.getNextUpdate() * 3600000L);
        return diff > updateInterval;
    }

    /**
     * Does nothing at all unless Hydra exists and is initialized, because Hydra builds the event
     * object every tracker receives.
     */
    private static void dispatchEvent(String eventName, Map<String, Object> params, String methodCall) {
        if (hydra != null && hydra.isInitialized()) {
            // Failures while building the debug log line are swallowed so that logging can never
            // stop dispatch.
            try {
                StringBuilder log = new StringBuilder();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    log.append(entry.getKey() + "=" + entry.getValue() + "&");
                }
                Logger.i(DEBUG_NINJA_LOGS + "-BEFORE", " Before Mapping [eventName=" + eventName + "&" + log + "]");
            } catch (Exception e) {

            }

            String eventType;
            // Only trackView passes "trackPage", so views become type "p" and everything else "e",
            // matching NinjaInternal.PAGE and EVENT.
            if ("trackPage".equals(methodCall)) {
                eventType = "p";
            } else {
                eventType = "e";
            }

            // One NinjaEvent instance is reused for all trackers; its name and params are
            // overwritten with each tracker's mapped values just before that tracker's track call.
            NinjaEvent ninjaEvent = hydra.getNinjaEvent(eventType, eventName, params);

            for (Tracker tracker : trackers.values()) {
                String trackerName = tracker.getTrackerName();
                try {
                    if (tracker.isInitialized()) {
                        // The mapping depends on the method, the tracker, the event name and the
                        // raw params, so one event can reach different trackers under different
                        // names and params, or be suppressed for some of them.
                        TrackingInfo info = MappingManager.getInstance().getTrackingInfo(methodCall, tracker, eventName, params);
                        Logger.d("Tracking Info: " + info.toString() + "\n for tracker: " + tracker + ", event: " + eventName + ", params: " + StringUtils.mapToString(params));
                        if (isTrackerEnabled(tracker) && info.shouldTrack()) {
                            ninjaEvent.setParams(info.getParams());
                            ninjaEvent.setEventName(info.getName());
                            tracker.track(info.getName(), ninjaEvent);
                        } else {
                            Logger.i(DEBUG_NINJA_LOGS, "Not tracking '" + eventName + "' for tracker " + trackerName);
                        }
                    } else {
                        Logger.w(DEBUG_NINJA_LOGS, "Tracker " + trackerName + " is not initialized");
                    }
                } catch (Exception e) {
                    String errorDetails = StringUtils.getErrorString(e);

                    Logger.e("Ninja", "Error with tracker " + trackerName + " while trying to track "
                            + " name: " + eventName);
                    Logger.e("Ninja", e);

                    Ninja.trackError(errorDetails, "Ninja:track", "TRACK_ERROR", tracker.getTrackerName());
                }
            }
        }
    }

    /**
     * Each initialized tracker is asked to flush; uninitialized ones are skipped with a warning
     * and failures are reported as FLUSH errors.
     */
    public static void flush() {
        String errorDetails;
        for (Tracker tracker : trackers.values()) {
            try {
                if (tracker.isInitialized()) {
                    tracker.flush();
                } else {
                    Logger.w("Ninja", "Tracker " + tracker.getTrackerName() + " is not initialized");
                }
            } catch (Exception e) {
                errorDetails = StringUtils.getErrorString(e);

                String error = "FLUSH";
                String location = "Ninja:flush";

                Ninja.trackError(errorDetails, location, error, tracker.getTrackerName());

                Logger.e("Ninja", "Error while trying to call flush for tracker: " + tracker.getTrackerName());
                Logger.e("Ninja", e);
            }
        }
    }

    /**
     * The stored last-update time is cleared first so the interval check in
     * refreshConfigurationMatrix works from the cleared value instead of the last fetch. A fetch
     * still needs connectivity, and before a successful init this does nothing.
     */
    public static void forceUpdateMatrix() {
        if(clientConfig != null) {
            PreferencesManager.clearLastUpdate();
            Ninja.refreshConfigurationMatrix(clientConfig.getContext());
        }
    }

    /**
     * Returns an empty string when no provider is set; after init the provider is Hydra unless
     * replaced.
     */
    public static String getCurrentCountry() {
        return countryProvider != null ? countryProvider.getCountry() : "";
    }


    /**
     * The result is keyed by tracker name, not by map key, so trackers sharing a name keep only
     * the last one seen. Trackers with a null or empty identifier are left out.
     */
    public static Map<String, String> getTrackerIdentities() {
        String identifier;
        Map<String, String> ids = new HashMap<>();
        for (String name : trackers.keySet()) {
            Tracker item = trackers.get(name);
            identifier = item.getTrackerIdentifier();
            if (!TextUtils.isEmpty(identifier)) {
                ids.put(item.getTrackerName(), identifier);
            }
        }

        return ids;
    }

    /**
     * Returns the live internal map rather than a copy, so changes made by the caller affect later
     * dispatch.
     */
    public static Map<String, Tracker> getTrackers() {
        return trackers;
    }

    /**
     * Initiation of the Ninja Framework, this methods will initiate all and centralize any possible
     * configuration information
     *
     * @param config Client configuration details
     */
    public static void init(ClientConfig config) {
        Logger.d("Ninja", "Init Ninja");
        Ninja.clientConfig = config;
        System.out.println("Config: " + clientConfig);

        // Both guards only log and return, leaving hydra and the tracker map untouched.
        if (clientConfig == null) {
            Logger.e("Ninja", "Client config is null, Ninja cannot go on!");
            return;
        }

        if (clientConfig.getContext() == null) {
            Logger.e("Ninja", "Context is null, Ninja cannot go on!");
            return;
        }

        try {
            // hydra is assigned before start, so if start throws, the catch below can still report
            // the failure through it.
            hydra = new HydraTracker();
            countryProvider = hydra;
            hydra.start(clientConfig);

            // Hydra goes into the map without the availability check that registerTracker applies,
            // though dispatchEvent still checks it per event.
            trackers.put(hydra.getKey(), hydra);
            // The preferences context is set before the matrix refresh, which reads the
            // last-update time and interval from PreferencesManager.
            PreferencesManager.setContext(clientConfig.getContext());

            refreshConfigurationMatrix(clientConfig.getContext());
            // The alarm gets the same stored interval in hours that isMatrixUpdateDue uses.
            NinjaAlarmsManager.setMatrixUpdateAlarm(clientConfig.getContext(), PreferencesManager.getNextUpdate());

            // Hydra's configuration is looked up only after the matrix refresh, so it comes from
            // whatever mapping that refresh left in place.
            TrackerConfigurationData hydraConfiguration = ConfigurationManager.getInstance().getConfigurationForTracker(hydra);
            Logger.d("Ninja", "Hydra Configuration: " + hydraConfiguration);
            if (hydraConfiguration != null) {
                Logger.d("Ninja", "Configuration for tracker HydraTracker is: " + hydraConfiguration.toString());
                hydra.setConfiguration(hydraConfiguration);
            }

            Context context = clientConfig.getContext().getApplicationContext();

            // Lifecycle callbacks can only be registered when the application context is an
            // Application instance.
            if (context instanceof Application) {
                Application application = (Application) context;
                application.registerActivityLifecycleCallbacks(new NinjaActivityCallback(application));
            } else {
                Logger.e("Ninja", "Cannot get application instance, activity callbacks will not work");
            }

        } catch (Exception e) {
            //first layer of defense so the app doesn't crash
            String error = StringUtils.getErrorString(e);
            String location = "Ninja:init";
            String name = "NINJA_INIT";

            // The trackError call reaches nothing if the failure happened before hydra was
            // assigned, for example in the HydraTracker constructor.
            Ninja.trackError(error, location, name, "HydraTracker");

        }
    }

    /**
     * Forwards the app launch to each initialized tracker, reporting failures as APP_LAUNCH
     * errors.
     */
    public static void onAppLaunch(Application application) {
        String errorDetails;
        for (Tracker tracker : trackers.values()) {
            try {
                if (tracker.isInitialized()) {
                    tracker.onAppLaunch(application);
                } else {
                    Logger.w("Ninja", "Tracker " + tracker.getTrackerName() + " is not initialized");
                }
            } catch (Exception e) {
                errorDetails = StringUtils.getErrorString(e);

                String location = "Ninja:onAppLaunch";
                String error = "APP_LAUNCH";
                Ninja.trackError(errorDetails, location, error, tracker.getTrackerName());

                Logger.e("Ninja", "Error while trying to call onAppLaunch for tracker: " + tracker.getTrackerName());
                Logger.e("Ninja", e);
            }
        }
    }

    /**
     * The Secure class has a private constructor, so only NinjaInstallReferrerListener can supply
     * a non-null token; a call with null does nothing.
     */
    public static void onInstallReferrerReceived(Context context, Intent intent, NinjaInstallReferrerListener.Secure secure) {
        if (secure != null) {
            dispatchInstallReferrer(context, intent);
        }
    }

    /**
     * Availability is read from the configuration at the moment of registration, so a tracker
     * rejected here is not added later, even if the configuration changes.
     */
    public static void registerTracker(Tracker tracker) {
        if (!isTrackerEnabled(tracker)) {
            Logger.d("Ninja", "Tracker: " + tracker.getTrackerName() + " is off, so the registration is ignored");
            return;
        }

        TrackerConfigurationData configurationData = ConfigurationManager.getInstance().getConfigurationForTracker(tracker);
        Logger.d("Ninja", "Configuration for tracker when registering it " + tracker.getTrackerName() + " is: " + configurationData);
        if (configurationData != null) {
            tracker.setConfiguration(configurationData);
        }

        trackers.put(tracker.getKey(), tracker);
    }

    /**
     * Enables JavaScript on the given WebView and exposes a NinjaJSInterface to page scripts under
     * the name "NinjaAndroid".
     */
    public static void registerWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new NinjaJSInterface(), "NinjaAndroid");
    }

    /**
     * Removes Hydra from the map as well, so dispatched events reach no tracker. The hydra field
     * is kept, so error reports and default params still go through it.
     */
    public static void removeTrackers(){
        trackers.clear();
    }

    /**
     * Passes the activity to each initialized tracker, reporting failures as SEND_DEEPLINK errors.
     */
    public static void sendDeepLinkData(Activity activity) {
        String errorDetails;
        for (Tracker tracker : trackers.values()) {
            try {
                if (tracker.isInitialized()) {
                    tracker.sendDeepLinkData(activity);
                } else {
                    Logger.w("Ninja", "Tracker " + tracker.getTrackerName() + " is not initialized");
                }
            } catch (Exception e) {
                errorDetails = StringUtils.getErrorString(e);

                String location = "Ninja:sendDeepLinkData";
                String error = "SEND_DEEPLINK";
                Ninja.trackError(errorDetails, location, error, tracker.getTrackerName());

                Logger.e("Ninja", "Error while trying to call sendDeepLinkData for tracker: " + tracker.getTrackerName());
                Logger.e("Ninja", e);
            }
        }
    }

    /**
     * A null or empty key is logged and ignored; a key with no registered tracker is ignored
     * silently.
     */
    public static void setConfiguration(String key, TrackerConfigurationData configuration) {
        if (TextUtils.isEmpty(key)) {
            Logger.e("Ninja", "Tracker key is empty or null");
            return;
        }

        if (trackers.containsKey(key)) {
            Tracker tracker = trackers.get(key);
            Logger.d("Ninja", "Setting configuration for tracker: " + tracker.getTrackerName());
            tracker.setConfiguration(configuration);
        }
    }

    /**
     * init overwrites this with Hydra, so a custom provider has to be set after init to take
     * effect.
     */
    public static void setCountryProvider(CountryProvider countryProvider) {
        Ninja.countryProvider = countryProvider;
    }

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    /**
     * Forwards the sender id to each initialized tracker, reporting failures under
     * SET_GCMSENDERID_ERROR_NAME.
     */
    public static void setGCMSenderId(String senderId) {
        String errorDetails;
        for (Tracker tracker : trackers.values()) {
            try {
                if (tracker.isInitialized()) {
                    tracker.setGCMSenderId(senderId);
                } else {
                    Logger.w("Ninja", "Tracker " + tracker.getTrackerName() + " is not initialized");
                }
            } catch (Exception e) {
                errorDetails = StringUtils.getErrorString(e);

                String location = "Ninja:setGCMSenderId";
                String error = "SET_GCMSENDERID_ERROR_NAME";
                Ninja.trackError(errorDetails, location, error, tracker.getTrackerName());

                Logger.e("Ninja", "Error while trying to call setGCMSenderId for tracker: " + tracker.getTrackerName());
                Logger.e("Ninja", e);
            }
        }
    }

    /**
     * Runs the refresh only when given a non-null token of UpdateMatrixAlarmReceiver's Secure
     * type.
     */
    public static void setUpConfigurationMatrix(Context context, UpdateMatrixAlarmReceiver.Secure secure) {
        if (secure != null) {
            refreshConfigurationMatrix(context);
        }
    }

    /**
     * Starts each initialized tracker, reporting failures as START errors.
     */
    public static void start() {
        String errorDetails;
        for (Tracker tracker : trackers.values()) {
            try {
                if (tracker.isInitialized()) {
                    tracker.start();
                } else {
                    Logger.w("Ninja", "Tracker " + tracker.getTrackerName() + " is not initialized");
                }
            } catch (Exception e) {
                errorDetails = StringUtils.getErrorString(e);

                String location = "Ninja:start";
                String error = "START";
                Ninja.trackError(errorDetails, location, error, tracker.getTrackerName());

                Logger.e("Ninja", "Error while trying to call start for tracker: " + tracker.getTrackerName());
                Logger.e("Ninja", e);
            }
        }
    }

    /**
     * Silently dropped when hydra is null, that is, before init has created it.
     */
    public static void trackError(String errorDetails, String methodName, String errorName, String trackerName) {
        if (Ninja.hydra != null) {
            Ninja.hydra.trackError(errorDetails, methodName, errorName, trackerName);
        }
    }

    /**
     * A fresh mutable map is created so that default params can be added to it.
     */
    public static void trackEvent(String eventName) {
        Map<String, Object> params = new HashMap<>();
        trackEvent(eventName, params);
    }

    /**
     * The caller's own map, not a copy, is passed to addDefaultParams and then dispatched.
     */
    public static void trackEvent(String eventName, Map<String, Object> params) {
        if (Ninja.hydra != null && Ninja.hydra.isInitialized()) {
            Ninja.hydra.addDefaultParams(params);
        }

        dispatchEvent(eventName, params, "trackEvent");
    }

    public static void trackView(String viewName) {
        Map<String, Object> params = new HashMap<>();
        trackView(viewName, params);
    }

    /**
     * Same flow as trackEvent, except that the "trackPage" method name makes the event type "p"
     * and selects the page mapping.
     */
    public static void trackView(String viewName, Map<String, Object> params) {
        if (Ninja.hydra != null && Ninja.hydra.isInitialized()) {
            Ninja.hydra.addDefaultParams(params);
        }
        dispatchEvent(viewName, params, "trackPage");
    }
}
