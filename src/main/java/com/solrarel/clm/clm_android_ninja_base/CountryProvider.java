package com.solrarel.clm.clm_android_ninja_base;

/**
 * Gives the country that the matrix's country overrides and error events use.
 */
public interface CountryProvider {
    /**
     * Implemented by the app. Harness.reset clears Ninja's countryProvider field between tests.
     */
    String getCountry();
}
