/*
 * Turns a parsed tracker configuration into its domain form by passing on its extra object; a null
 * input ends up with a new empty extra object.
 */
package com.solrarel.clm.clm_android_ninja_base.data.domain.mapper;

import com.solrarel.clm.clm_android_ninja_base.data.api.TrackerConfigurations;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;

class TrackerConfigurationDataMapper {

    public static TrackerConfigurationData toDomainEntity(TrackerConfigurations trackerConfigurations) {
        if (trackerConfigurations == null) return new TrackerConfigurationData(null);

        return new TrackerConfigurationData(trackerConfigurations.getExtra());
    }
}
