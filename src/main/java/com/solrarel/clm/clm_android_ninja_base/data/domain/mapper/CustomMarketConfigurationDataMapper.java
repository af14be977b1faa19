package com.solrarel.clm.clm_android_ninja_base.data.domain.mapper;

import com.solrarel.clm.clm_android_ninja_base.data.api.CustomConfiguration;
import com.solrarel.clm.clm_android_ninja_base.data.api.CustomMarketConfiguration;
import com.solrarel.clm.clm_android_ninja_base.data.domain.CustomConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.data.domain.CustomMarketConfigurationData;

import java.util.HashMap;
import java.util.Map;

class CustomMarketConfigurationDataMapper {

    /**
     * Keeps each country key unchanged and converts only the value. A null source yields an empty,
     * non-null map, so the domain object's country lookups can run on it.
     */
    private static Map<String, CustomConfigurationData> toDomainCountryConfigurations(Map<String, CustomConfiguration> countryConfiguration) {
        Map<String, CustomConfigurationData> countryConfigurationsData = new HashMap<>();

        if (countryConfiguration == null) return countryConfigurationsData;

        for (Map.Entry<String, CustomConfiguration> entry : countryConfiguration.entrySet()) {
            countryConfigurationsData.put(entry.getKey(), CustomConfigurationDataMapper.toDomainEntry(entry.getValue()));
        }

        return countryConfigurationsData;
    }

    public static CustomMarketConfigurationData toDomainEntity(CustomMarketConfiguration customMarketConfiguration) {
        CustomMarketConfigurationData customMarketConfigurationData = new CustomMarketConfigurationData();

        // A null source returns an object whose countryConfiguration was never set, so its country
        // lookups would throw. Only a non-null source gets a country map.
        if (customMarketConfiguration == null) return customMarketConfigurationData;

        customMarketConfigurationData.setHydraPath(customMarketConfiguration.getHydraPath());
        // The setters store these references as given, so the domain object holds whatever map and
        // list the API getters return rather than copies of them.
        customMarketConfigurationData.setHydraParams(customMarketConfiguration.getHydraParams());
        customMarketConfigurationData.setTrackers(customMarketConfiguration.getTrackers());

        customMarketConfigurationData.setCountryConfiguration(toDomainCountryConfigurations(customMarketConfiguration.getCountryConfiguration()));

        return customMarketConfigurationData;
    }
}
