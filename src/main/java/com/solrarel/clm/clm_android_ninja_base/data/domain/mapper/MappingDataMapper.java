package com.solrarel.clm.clm_android_ninja_base.data.domain.mapper;

import com.solrarel.clm.clm_android_ninja_base.data.api.CustomMarketConfiguration;
import com.solrarel.clm.clm_android_ninja_base.data.api.MappingConfiguration;
import com.solrarel.clm.clm_android_ninja_base.data.api.MappingDataEntity;
import com.solrarel.clm.clm_android_ninja_base.data.api.TrackerConfigurations;
import com.solrarel.clm.clm_android_ninja_base.data.domain.CustomMarketConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.data.domain.MappingData;
import com.solrarel.clm.clm_android_ninja_base.data.domain.NameMapping;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;

import java.util.HashMap;
import java.util.Map;

public class MappingDataMapper {
    private static Map<String, CustomMarketConfigurationData> toDomainMarketConfigurations(Map<String, CustomMarketConfiguration> customMarketConfigurations) {
        Map<String, CustomMarketConfigurationData> customMarketConfigurationsData = new HashMap<>();

        if (customMarketConfigurations == null) return customMarketConfigurationsData;

        for (Map.Entry<String, CustomMarketConfiguration> entry : customMarketConfigurations.entrySet()) {
            customMarketConfigurationsData.put(entry.getKey(), CustomMarketConfigurationDataMapper.toDomainEntity(entry.getValue()));
        }

        return customMarketConfigurationsData;
    }

    /**
     * Takes the whole MappingConfiguration rather than a map and reads its per-tracker mappings.
     * Only data itself is null-checked, so getMappingByTracker must return a map. Each tracker's
     * string map is wrapped in a new NameMapping under the same tracker key; for example, entries
     * under keys "a" and "b" give two NameMapping values under "a" and "b".
     */
    private static Map<String, NameMapping> toDomainNameMappings(MappingConfiguration data) {
        Map<String, NameMapping> namingMappingData = new HashMap<>();

        if (data == null) return namingMappingData;

        for (Map.Entry<String, Map<String, String>> entry : data.getMappingByTracker().entrySet()) {
            String trackerId = entry.getKey();
            Map<String, String> currentMappings = entry.getValue();
            NameMapping nameMapping = new NameMapping(currentMappings);

            namingMappingData.put(trackerId, nameMapping);
        }

        return namingMappingData;
    }

    private static Map<String, TrackerConfigurationData> toDomainTrackerConfigurations(Map<String, TrackerConfigurations> trackersConfigurations) {
        Map<String, TrackerConfigurationData> trackerConfigurationDataList = new HashMap<>();

        if (trackersConfigurations == null) return trackerConfigurationDataList;

        for (Map.Entry<String, TrackerConfigurations> entry : trackersConfigurations.entrySet()) {
            trackerConfigurationDataList.put(entry.getKey(), TrackerConfigurationDataMapper.toDomainEntity(entry.getValue()));
        }

        return trackerConfigurationDataList;
    }

    public static MappingData toDomainEntity(MappingDataEntity mappingDataEntity) {
        // Null in gives null out, unlike the helpers, so callers must check the result.
        if (mappingDataEntity == null) return null;

        MappingData mappingData = new MappingData();

        mappingData.setNameMappings(toDomainNameMappings(mappingDataEntity.getNamingMappings()));
        mappingData.setTrackerConfigurations(toDomainTrackerConfigurations(mappingDataEntity.getTrackersConfigurations()));
        mappingData.setCustomMarketConfigurations(toDomainMarketConfigurations(mappingDataEntity.getCustomMarketConfigurations()));
        // These three values are passed to the setters as-is, without conversion.
        mappingData.setAvailableTrackers(mappingDataEntity.getTrackersIDs());
        mappingData.setMatrixVersion(mappingDataEntity.getVersion());
        mappingData.setNextUpdateHour(mappingDataEntity.getUpdateHours());

        return mappingData;
    }
}
