/*
 * Parses the raw mapping response into naming mappings, tracker ids, per-tracker configurations,
 * market configurations, a version and an update interval in hours. getFromRaw is the public entry
 * point: it keeps the raw text, fills each field in order and uses defaults for keys that are
 * missing. The setters let callers replace any parsed part afterwards.
 */
package com.solrarel.clm.clm_android_ninja_base.data.api;

import com.solrarel.clm.clm_android_ninja_base.utils.JsonUtils;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MappingDataEntity {
    MappingConfiguration namingMappings;
    List<String> trackersIDs;
    Map<String, TrackerConfigurations> trackersConfigurations;
    Map<String, CustomMarketConfiguration> customMarketConfigurations;
    String version;
    int updateHours;
    /**
     * Holds the exact text passed to getFromRaw, even when that text could not be parsed.
     */
    String raw = "";

    protected MappingDataEntity(String raw) {
        this.raw = raw;
    }

    public static MappingDataEntity getFromRaw(String raw) {
        MappingDataEntity mappingDataEntity = new MappingDataEntity(raw);
        try
        {
            Logger.d("Raw Response: " + raw);
            final JSONObject jsonObject = new JSONObject(raw);
            // A missing map key parses an empty object, which gives a MappingConfiguration with no
            // trackers rather than null.
            mappingDataEntity.namingMappings = MappingConfiguration.getFromJSONObject(jsonObject.has("map") ? jsonObject.getJSONObject("map") : new JSONObject());
            mappingDataEntity.trackersIDs = JsonUtils.getArrayForKey(jsonObject, "trackers");
            mappingDataEntity.trackersConfigurations = jsonObject.has("config") ? TrackerConfigurations.getFromJSONObject(jsonObject.getJSONObject("config")) : new HashMap<String, TrackerConfigurations>();
            mappingDataEntity.customMarketConfigurations = jsonObject.has("custom") ? CustomMarketConfiguration.getFromJSONObject(jsonObject.getJSONObject("custom")) : new HashMap<String, CustomMarketConfiguration>();
            mappingDataEntity.version = jsonObject.has("version") ? jsonObject.getString("version") : "default";
            // The 24-hour default applies only when update_hours is absent; a value that getInt
            // cannot convert throws and ends the parsing.
            mappingDataEntity.updateHours = jsonObject.has("update_hours") ? jsonObject.getInt("update_hours") : 24;
        } catch (JSONException e) {
            Logger.d("MappingDataEntity", "Error trying to parse raw response in mapping");
            Logger.e("MappingDataEntity", e);
        }
        // Never returns null, so callers must check the parsed fields themselves.
        return mappingDataEntity;
    }

    public Map<String, CustomMarketConfiguration> getCustomMarketConfigurations() {
        return customMarketConfigurations;
    }

    public MappingConfiguration getNamingMappings() {
        return namingMappings;
    }

    public String getRaw() {
        return raw;
    }

    public Map<String, TrackerConfigurations> getTrackersConfigurations() {
        return trackersConfigurations;
    }

    public List<String> getTrackersIDs() {
        return trackersIDs;
    }

    public int getUpdateHours() {
        return updateHours;
    }

    public String getVersion() {
        return version;
    }

    public void setCustomMarketConfigurations(Map<String, CustomMarketConfiguration> customMarketConfigurations) {
        this.customMarketConfigurations = customMarketConfigurations;
    }

    public void setNamingMappings(MappingConfiguration namingMappings) {
        this.namingMappings = namingMappings;
    }

    public void setTrackersConfigurations(Map<String, TrackerConfigurations> trackersConfigurations) {
        this.trackersConfigurations = trackersConfigurations;
    }

    public void setTrackersIDs(List<String> trackersIDs) {
        this.trackersIDs = trackersIDs;
    }

    public void setUpdateHours(int updateHours) {
        this.updateHours = updateHours;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "MappingDataEntity{" +
                "\nnamingMappings=" + namingMappings +
                "\n, trackersIDs=" + trackersIDs +
                "\n, trackersConfigurations=" + StringUtils.mapToString(trackersConfigurations) +
                "\n, customMarketConfigurations=" + StringUtils.mapToString(customMarketConfigurations) +
                "\n, version='" + version + '\'' +
                "\n, updateHours=" + updateHours +
                "\n}";
    }
}
