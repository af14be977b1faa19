package com.solrarel.clm.clm_android_ninja_base.params;

import com.solrarel.clm.clm_android_ninja_base.BuildConfig;
import com.solrarel.clm.clm_android_ninja_base.ClientConfig;
import com.solrarel.clm.clm_android_ninja_base.Env;
import com.solrarel.clm.clm_android_ninja_base.constants.ValidCountry;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The Default Parameters class retrieves all the app core parameters that
 * should be sent in every event
 *
 */
public class DefaultParams {

	/**
	 * The 2 letter country.
	 */
	private String country = "";

	/**
	 * The final mapping of all parameters
	 */
	private Map<String, Object> params = new HashMap<String, Object>();

	/**
	 * The default parameters
	 */
	private Map<String, Object> defaultParams = new HashMap<String, Object>();

	/**
	 * The Google Ad Id
	 */
	private final String googleAdvertisingId;

	/**
	 * Constructor
	 *
	 * @param config
	 *            client configuration
	 * @throws RuntimeException
	 *             if the configuration is missing or invalid
	 */
	public DefaultParams(ClientConfig config) throws RuntimeException {
		// Every check throws before any field is written past the country, so a rejected config
		// never yields a half-built instance.
		if (config == null) {
			throw new RuntimeException("ClientConfig can't be null.");
		}

		country = config.getCountryCode();
		// The code is validated upper-cased but stored as given; the "cC" parameter is lower-cased
		// separately below.
		if (country == null || !ValidCountry.isValid(country.toUpperCase(Locale.ENGLISH))) {
			throw new RuntimeException("ClientConfig#getCountryCode() is not valid.");
		}

		if (config.getContext() == null) {
			throw new RuntimeException("ClientConfig#getContext() can't be null.");
		}

		if (config.getEnvironment() == null) {
			throw new RuntimeException("ClientConfig#getEnvironment() can't be null.");
		}

		// The caller's map is copied, so later changes to the config's map do not reach this
		// instance.
		if (config.getDefaultParams() != null) {
			defaultParams.putAll(config.getDefaultParams());
		}

		params.put("cC", country.toLowerCase(Locale.ENGLISH));
		params.put("ninjaVer", BuildConfig.VERSION_NAME);
		// Only the live environment omits "env"; any other value tags every event as "dev".
		if (config.getEnvironment() != Env.LIVE) {
			params.put("env", "dev");
		}

		params.put("v",
				(config.getAppVersionValue() != null) ? config.getAppVersionValue() : "Android-Undefined");

		params.put("dt", (config.getDeviceToken() != null) ? config.getDeviceToken() : "");

		// Null becomes an empty string, so the getter and the "gaid" parameter are never null.
		googleAdvertisingId = (config.getGoogleAdvertisingId() != null) ? config.getGoogleAdvertisingId() : "";
		params.put("gaid", googleAdvertisingId);

	}

	/**
	 * Retrieve the ISO 2 letters - country
	 *
	 * @return country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * Retrieve the default parameters for tracking
	 *
	 * @return Default Parameters
	 */
	public Map<String, Object> getDefaultParams() {
		return defaultParams;
	}

	/**
	 * Retrieve the Google Ad Id
	 *
	 * @return Google Ad Id
	 */
	public String getGoogleAdvertisingId() {
		return googleAdvertisingId;
	}

	/**
	 * Map containing all parameters for tracking
	 *
	 * @return all parameters
	 */
	public Map<String, Object> getParams() {
		return params;
	}

}
