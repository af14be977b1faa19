package com.solrarel.clm.clm_android_ninja_base.trackers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.config.Configuration;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.listener.NinjaEvent;

import org.json.JSONException;

/**
 * Base class for trackers. Subclasses set isInitialized themselves, since the base class never
 * changes it.
 */
public abstract class Tracker {

	protected TrackerConfigurationData configuration;

	protected boolean isInitialized = false;
	/**
	 * Logging is on until a configuration turns it off through setConfiguration.
	 */
	protected boolean debug = true;

	/**
	 * Flushes the events.
	 */
	public abstract void flush();

	public TrackerConfigurationData getConfiguration() {
		return configuration;
	}

	protected Configuration getConfigurationFromDefinition(TrackerConfigurationData config) throws JSONException {
		return new Configuration(config.getExtra());
	}

	public abstract String getKey();

	/**
	 * Get the tracker identification for the server.
	 *
	 * @return the identifier for the server/listeners that use this information.
	 */
	public abstract String getTrackerIdentifier();

	/**
	 * @return The Tracker Name
	 */
	public String getTrackerName() {
		return getClass().getSimpleName();
	}

	/**
	 * Get if tracker was initialized.
	 * 
	 * @return true if initialized, false otherwise.
	 */
	public boolean isInitialized() {
		return isInitialized;
	}

	/**
	 * Send the first launch from the application
	 *
	 * @param application
	 *            Is the application context
	 */
	public void onAppLaunch(Application application) {

	}

	/**
	 * When the app is launched with the Install Referrer information.
	 * 
	 * @param context
	 *            application context
	 * @param intent
	 *            contains the Install Referrer information.
	 */
	public void onInstallReferrerReceived(Context context, Intent intent) {

	}

	/**
	 * Executes a track action to inform that an error occurred.
	 *
	 * @param error
	 *            The exception in String format.
	 * @param methodName
	 *            The name of the method that generated the exception.
	 * @param componentName
	 *            The component/class related with the method.
	 * @param type
	 *            The type of error for grouping at server side.
	 */
	public void sendError(String error, String methodName, String componentName, String type) {
		// Errors are passed through Ninja, not sent directly, with the method recorded as
		// "component:method".
		Ninja.trackError(error, componentName + ":" + methodName, type, componentName);
	}

	/**
	 * When the application is launched with some deeplink.
	 * 
	 * @param activity
	 *            {@link Activity} that received the deeplink
	 */
	public void sendDeepLinkData(Activity activity) {

	}

	/**
	 * Sets the GCM Sender ID.
	 * 
	 * @param senderId
	 */
	public void setGCMSenderId(String senderId) {

	}

	/**
	 * Sets the Tracker configuration to track custom parameters for a concrete tracker.
	 * 
	 * @param config
	 *            configuration from matrix.
	 */
	public void setConfiguration(TrackerConfigurationData config) {
		// A null config clears the stored configuration but keeps the current debug setting.
		configuration = config;
		if (configuration != null) {
			debug = configuration.shouldUseLogs();
		}
	}

	/**
	 * With no configuration, parameters and events are included by default.
	 */
	public boolean shouldAddParamByDefault() throws Exception {
		if (configuration != null) {
			return configuration.shouldByDefaultUseParameter();
		}

		return true;
	}

	public boolean shouldTrackEventByDefault() throws Exception {
		if (configuration != null) {
			return configuration.shouldByDefaultTrackEvent();
		}

		return true;
	}

	/**
	 * Starts the tracker.
	 */
	public void start() {}

	/**
	 * Executes a track action.
	 *
	 * @param event
	 *            The event key
	 * @param ninjaEvent
	 *            The object to proper identify the event and its parameters
	 * @throws Exception
	 *             Any error that could occur during the tracking processing
	 */
	abstract public void track(String event, NinjaEvent ninjaEvent) throws Exception;
}
