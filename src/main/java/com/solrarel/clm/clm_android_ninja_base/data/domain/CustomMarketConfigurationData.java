/*
 * Extends the base configuration with a map of CustomConfigurationData keyed by country code.
 * Callers can check for and fetch a country-specific entry alongside the market-level values
 * inherited from the parent.
 */
package com.solrarel.clm.clm_android_ninja_base.data.domain;

import java.util.Map;

public class CustomMarketConfigurationData extends CustomConfigurationData {
    /**
     * Null until setCountryConfiguration runs, so both lookup methods below need it set first or
     * they throw NullPointerException.
     */
    private Map<String, CustomConfigurationData> countryConfiguration;

    public boolean containsCountryConfiguration(String countryCode) {
        return countryConfiguration.containsKey(countryCode);
    }

    /**
     * Returns null both for an unknown code and for a code mapped to null;
     * containsCountryConfiguration tells the two apart.
     */
    public CustomConfigurationData getCountryConfiguration(String countryCode) {
        return countryConfiguration.get(countryCode);
    }

    public void setCountryConfiguration(Map<String, CustomConfigurationData> countryConfiguration) {
        this.countryConfiguration = countryConfiguration;
    }

    @Override
    public String toString() {
        return "CustomMarketConfigurationData{" +
                "\n" + super.toString() +
                "\ncountryConfiguration=" + countryConfiguration +
                '\n' +
                '}';
    }
}
