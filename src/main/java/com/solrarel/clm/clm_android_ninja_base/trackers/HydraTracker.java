/*
 * Sends SDK events to a Hydra endpoint through an AsyncDBHydraClient. start must run first: it
 * validates the ClientConfig by building DefaultParams, builds the shared HydraConfig, starts the
 * client, and only then marks the tracker initialized. setConfiguration later copies matrix
 * settings such as known parameters, triggered events, queue limits and stream names into that
 * same HydraConfig. track reshapes each event's parameters before handing the event to the client.
 * Any failure goes to trackError, which switches the shared stream type to ERROR, adds the common
 * parameters and sends an error event. Because the stream type lives on HydraConfig, each path
 * sets it right before calling the client.
 */
package com.solrarel.clm.clm_android_ninja_base.trackers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solrarel.clm.clm_android_ninja_base.ClientConfig;
import com.solrarel.clm.clm_android_ninja_base.CountryProvider;
import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.config.Configuration;
import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationManager;
import com.solrarel.clm.clm_android_ninja_base.config.HydraConfig;
import com.solrarel.clm.clm_android_ninja_base.config.HydraConfiguration;
import com.solrarel.clm.clm_android_ninja_base.config.StreamType;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.hydra.AsyncDBHydraClient;
import com.solrarel.clm.clm_android_ninja_base.listener.NinjaEvent;
import com.solrarel.clm.clm_android_ninja_base.params.DefaultParams;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class HydraTracker extends Tracker implements CountryProvider {

	public static final String TRACKER = "HydraTracker";

	public static final String KEY = "H";
	public static final String ENCODING = "UTF-8";
	public static final String REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";
	public static final String EXTRA_REFERRER = "android.intent.extra.REFERRER";
	public static final String EXTRA_REFERRER_NAME = "android.intent.extra.REFERRER_NAME";
	private AsyncDBHydraClient client;
	private HydraConfig hydraConfig;
	private DefaultParams defaultParams;
	private ClientConfig clientConfig;

	/**
	 * Rebuilds DefaultParams from the stored ClientConfig on every call and keeps it in the field.
	 * If the config is now invalid, the error is logged and params is left untouched, while the
	 * field still holds the previous instance.
	 */
	private void addCommonParams(Map<String, Object> params) {
		try {
			defaultParams = new DefaultParams(clientConfig);
		} catch (Exception e) {
			Logger.e(TRACKER,e);
			return;
		}

		params.putAll(defaultParams.getParams());
		// The matrix version is read at call time, so each event carries the version loaded when
		// the event was built.
		params.put("mv", ConfigurationManager.getInstance().getMatrixVersion());

	}

	/**
	 * Extracts the referrer from the intent.
	 *
	 * @param intent The intent of received broadcasted
	 * @return The referrer url or a empty String
	 */
	private String extractReferrer(Intent intent) {
		// Tries the Uri extra first, then the referrer-name string; a missing or wrongly typed
		// extra ends in the empty string.
		try {
			// Check if a referrer object has been provided with the intent
			Uri referrer = intent.getParcelableExtra(EXTRA_REFERRER);
			if (referrer != null) {
				return referrer.toString();
			}

			// Check if a referrer name has been provided with the intent
			String referrerName = intent.getStringExtra(EXTRA_REFERRER_NAME);
			if (referrerName != null) {
				return Uri.parse(referrerName).toString();
			}
		} catch (Exception ignore) {
			// In case the data type is null or incompatible
		}
		return "";
	}

	private void trackErrorEvent(String event, Map<String, Object> params) {
		if (!isInitialized) {
			return;
		}

		// Error events are typed error_eN and named by the passed event, for example
		// INSTALL_REFERRER or TRACK_ERROR.
		NinjaEvent trackedEvent = getErrorNinjaEvent("error_eN", event, params);
		try {
			// Exceptions from the client are only logged here, so reporting an error never throws
			// a new one to the caller.
			client.track(event, trackedEvent);
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	/**
	 * Adds the common parameters first, then the app's own default parameters from ClientConfig,
	 * which overwrite any common key with the same name.
	 */
	public void addDefaultParams(Map<String, Object> params) {
		addCommonParams(params);
		params.putAll(defaultParams.getDefaultParams());
	}

	@Override
	public void flush() {
		if (!isInitialized) {
			return;
		}

		client.flush();
	}

	@Override
	protected Configuration getConfigurationFromDefinition(TrackerConfigurationData data) throws JSONException {
		// Hydra settings are parsed from the extra part of the tracker definition.
		return new HydraConfiguration(data.getExtra());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solrarel.clm.clm_android_ninja_base.CountryProvider#getCountry()
	 */
	@Override
	public String getCountry() {
		// Returns empty until start has succeeded, since only then is defaultParams built from a
		// validated config.
		if (isInitialized) {
			return defaultParams.getCountry();
		} else {
			return "";
		}
	}

	public NinjaEvent getErrorNinjaEvent(String errorType, String errorName, Map<String, Object> params) {
		return client.getErrorNinjaEvent(errorType, errorName, params);
	}

	@Override
	public String getKey() {
		return KEY;
	}

	public NinjaEvent getNinjaEvent(String type, String name, Map<String, Object> params) {
		return client.getNinjaEvent(type, name, params);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.solrarel.clm.clm_android_ninja_base.trackers.Tracker#
	 * getTrackerIdentifier()
	 */
	@Override
	public String getTrackerIdentifier() {
		// The client's session id serves as the identifier; it is empty before start.
		if (isInitialized && client != null)
			return client.getSessionLong();
		return "";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.solrarel.clm.clm_android_ninja_base.trackers.Tracker#getTrackerName()
	 */
	@Override
	public String getTrackerName() {
		return TRACKER;
	}

	@Override
	public void onAppLaunch(Application app) {
	}

	@Override
	public void onInstallReferrerReceived(Context context, Intent intent) {
		if (debug) {
			Logger.d(TRACKER, "Calling onInstallReferrerReceived");
		}

		try {
			if (intent == null) {
				return;
			}

			// Only this action is handled. A null action throws inside the try and is reported as
			// an INSTALL_REFERRER error event.
			if (intent.getAction().equals("android.intent.action.PACKAGE_FIRST_LAUNCH")) {
				String referrer = intent.getStringExtra("referrer");

				if (referrer != null) {
					// The referrer arrives URL-encoded; for example utm_source%3Dmail decodes to
					// utm_source=mail before it is saved.
					referrer = URLDecoder.decode(referrer, ENCODING);

					if (debug) {
						Logger.d(TRACKER,"Found referrer: " + referrer);
					}

					// An empty decoded referrer is not saved, so any referrer stored earlier is
					// kept.
					if (!TextUtils.isEmpty(referrer)) {
						PreferencesManager.saveReferrer(referrer);
					}
				}
			}
		} catch (Exception ex) {
			String error = StringUtils.getErrorString(ex);
			Map<String, Object> errorParams = new HashMap<String, Object>();
			errorParams.put("method", "HydraTracker:onInstallReferrerReceived");
			errorParams.put("info", error);
			errorParams.put("tracker", TRACKER);
			trackErrorEvent("INSTALL_REFERRER", errorParams);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.solrarel.clm.clm_android_ninja_base.trackers.Tracker#sendDeepLinkData
	 * (android.app.Activity)
	 */
	@Override
	public void sendDeepLinkData(Activity activity) {
		Intent inputIntent = activity.getIntent();
		// Only intents that carry a data URI count as deep links.
		if (inputIntent != null && inputIntent.getData() != null) {
			try {
				String action = inputIntent.getAction();
				String deepLink = inputIntent.getDataString();
				String referrer = extractReferrer(inputIntent);
				Map<String, Object> params = new HashMap<String, Object>();

				params.put("deeplinkAction", action);
				params.put("deeplinkUrl", deepLink);
				params.put("deeplinkActivity", activity.getClass().getSimpleName());
				params.put("deeplinkSrc", referrer);
				// Goes out through Ninja.trackEvent as a deeplink event, not straight to this
				// tracker's client.
				Ninja.trackEvent("deeplink", params);

			} catch (Exception e) {
				Logger.e(TRACKER, e);
			}
		}
	}

	public void setClient(AsyncDBHydraClient value) {
		client = value;
	}

	/**
	 * Sets the ClientConfig to use it to create DefaultParams.
	 *
	 * @param value
	 * @see DefaultParams
	 */
	public void setClientConfig(ClientConfig value) {
		clientConfig = value;
	}

	@Override
	public void setConfiguration(TrackerConfigurationData config) {
		if (config != null) {
			try {
				// The base call stores the definition and updates the debug flag before the
				// Hydra-specific fields are copied.
				super.setConfiguration(config);
				HydraConfiguration configuration = (HydraConfiguration) getConfigurationFromDefinition(config);
				// These setters write into the HydraConfig shared with the client, so hydraConfig
				// must already be set by start or setHydraConfig.
				hydraConfig.addTriggeredEvents(configuration.getTriggeredEvents());
				hydraConfig.setKnownParams(configuration.getKnownParams());
				hydraConfig.setEventsWithReferrer(configuration.getEventsWithReferrer());
				hydraConfig.setTriggerTime(configuration.getTriggerTime());
				hydraConfig.setTriggerQueueSize(configuration.getTriggerQueueSize());
				hydraConfig.setMaxQueueSize(configuration.getMaxQueueSize());
				hydraConfig.setErrorStreamName(configuration.getErrorStream());
				String stream = configuration.getStreamName();
				// An empty stream name keeps the stream already configured.
				if (!TextUtils.isEmpty(stream)) {
					Logger.d(TRACKER, "setting stream to " + stream);
					hydraConfig.setStreamName(stream);
				}

				Logger.w("Adding hydra params: " + StringUtils.mapToString(configuration.getParams()));
				hydraConfig.setHydraParams(configuration.getParams());
			} catch (Exception ex) {
				String error = StringUtils.getErrorString(ex);
				String methodName = "HydraTracker:setConfiguration";
				String errorType = "CONFIGURATION";
				// Any parsing or copy failure is reported as a CONFIGURATION error, and settings
				// copied before the failure stay applied.
				trackError(error, methodName, errorType, HydraTracker.TRACKER);
			}
		}
	}

	/**
	 * The access to set the Default Params for Tracker creation.
	 *
	 * @param value
	 * @see DefaultParams
	 */
	public void setDefaultParams(DefaultParams value) {
		defaultParams = value;
	}

	public void setHydraConfig(HydraConfig value) {
		hydraConfig = value;
	}

	public void setStreamType(StreamType streamType) {
		hydraConfig.setStreamType(streamType);
	}

	public void start (ClientConfig config) {
		// Repeat calls are ignored once the tracker is initialized, so the first ClientConfig
		// stays in effect.
		if (isInitialized) {
			return;
		}

		clientConfig = config;

		// A bad config throws here, before any client runs, and isInitialized stays false.
		defaultParams = new DefaultParams(clientConfig);

		// The client is built on the same HydraConfig that setConfiguration and setStreamType
		// change later.
		hydraConfig = new HydraConfig(config);
		client = new AsyncDBHydraClient(hydraConfig);
		client.run();

		// Set last, so error reporting and getCountry stay inactive if any step above throws.
		isInitialized = true;
	}

	@Override
	public void track(String event, NinjaEvent ninjaEvent) throws Exception {
		if (debug) {
			Logger.d(TRACKER,"Hydra - tracking " + event);
		}

		try {
			// Without a HydraConfig the event is dropped silently.
			if (hydraConfig == null) {
				return;
			}

			// The stream type is shared with trackError, so it is reset to EVENT before every
			// event.
			setStreamType(StreamType.EVENT);

			final Map<String, Object> params = new HashMap<String, Object>();
			List<String> knownKeys = hydraConfig.getKnownParams();
			JSONObject extra = new JSONObject();

			for (final Entry<String, Object> entry : ninjaEvent.getParams().entrySet()) {
				try {
					final Object value = entry.getValue();

					// Null values are skipped, and every other value is turned into a string.
					if (value != null) {
						final String stringValue = StringUtils.getValue(value);

						// Known keys become top-level parameters, and all others are gathered into
						// one JSON object sent as the extra string. For example, params a=1 and
						// b=2 with only a known give a top-level a plus an extra holding b.
						if (knownKeys.contains(entry.getKey())) {
							params.put(entry.getKey(), stringValue);
						} else {
							extra.put(entry.getKey(), stringValue);
						}
					}
				} catch (Exception ex) {
				}
			}

			params.put("extra", extra.toString());

			// Events that the matrix marks as triggering get rT=1.
			if (hydraConfig.isEventTriggering(event)) {
				params.put("rT", 1);
			}

			// Custom Hydra params are added last, so they overwrite any event parameter, extra or
			// rT that has the same key.
			Map<String,String> customParams = hydraConfig.getHydraParams();
			for (String customKey : customParams.keySet()){
				String customValue = customParams.get(customKey);
				params.put(customKey, customValue);
				if (debug) {
					Logger.d(TRACKER,"Hydra custom param added, key: " + customKey + " -  value: " + customValue);
				}
			}

			// The event's original parameters are replaced by the reshaped map before the client
			// sees the event.
			ninjaEvent.setParams(params);
			client.track(event, ninjaEvent);
		} catch (Exception ex) {
			String error = StringUtils.getErrorString(ex);
			String methodName = "HydraTracker:track:name=" + event;
			// The event type is appended to the method name only when an event object was passed.
			if (ninjaEvent != null) {
				methodName += "&type=" + ninjaEvent.getType();
			}
			String errorType = "TRACK_ERROR";
			trackError(error, methodName, errorType, HydraTracker.TRACKER);
		}
	}

	public void trackError(String info, String method, String type, String tracker) {
		if (!isInitialized) {
			return;
		}

		// Switching to ERROR changes the shared HydraConfig, and the next track call switches it
		// back.
		setStreamType(StreamType.ERROR);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("method", method);
		params.put("info", info);
		params.put("tracker", tracker);
		params.put("cC", defaultParams.getCountry().toLowerCase());
		params.put("cH", "android");

		// Custom Hydra params are copied before the common ones, so common keys such as cC win on
		// a clash.
		if (!hydraConfig.getHydraParams().isEmpty()) {
			params.putAll(hydraConfig.getHydraParams());
		}

		addCommonParams(params);
		// The advertising id and device token added by addCommonParams are removed, so error
		// events carry neither.
		params.remove("gaid");
		params.remove("dt");
		trackErrorEvent(type, params);
	}
}
