/*
 * Copies a custom configuration's path, params and trackers, one setter at a time, into a new
 * domain object.
 */
package com.solrarel.clm.clm_android_ninja_base.data.domain.mapper;

import com.solrarel.clm.clm_android_ninja_base.data.api.CustomConfiguration;
import com.solrarel.clm.clm_android_ninja_base.data.domain.CustomConfigurationData;

class CustomConfigurationDataMapper {

    /**
     * A null input yields an object with no trackers, no path and empty params.
     */
    public static CustomConfigurationData toDomainEntry(CustomConfiguration customConfiguration) {
        // Built before the null check so both branches return this object and callers never
        // receive null.
        CustomConfigurationData customConfigurationData = new CustomConfigurationData();

        if (customConfiguration == null) return customConfigurationData;

        customConfigurationData.setHydraPath(customConfiguration.getHydraPath());
        customConfigurationData.setHydraParams(customConfiguration.getHydraParams());
        customConfigurationData.setTrackers(customConfiguration.getTrackers());

        return customConfigurationData;
    }
}
