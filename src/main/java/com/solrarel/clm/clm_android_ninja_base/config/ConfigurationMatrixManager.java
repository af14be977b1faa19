/*
 * Loads the tracker configuration matrix and applies it to ConfigurationManager and
 * MappingManager. A mapping arrives as raw JSON from one of three sources: the network request
 * started by setUpMapping, the copy last saved in preferences, or the raw resource bundled with
 * the library. Each is turned into a MappingDataEntity, mapped to MappingData and applied by
 * applyMappingData. A network mapping that applies without error is saved so that
 * loadDefaultMapping can reuse it later. Failures in the load paths are logged and reported
 * through the listener's trackError instead of being thrown.
 */
package com.solrarel.clm.clm_android_ninja_base.config;

import android.content.Context;
import android.text.TextUtils;

import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.R;
import com.solrarel.clm.clm_android_ninja_base.common.Callback;
import com.solrarel.clm.clm_android_ninja_base.data.api.MappingDataEntity;
import com.solrarel.clm.clm_android_ninja_base.data.domain.CustomConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.data.domain.CustomMarketConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.data.domain.MappingData;
import com.solrarel.clm.clm_android_ninja_base.data.domain.mapper.MappingDataMapper;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.data.network.requests.MappingDataEntityRequest;
import com.solrarel.clm.clm_android_ninja_base.listener.OnEventListener;
import com.solrarel.clm.clm_android_ninja_base.mappers.MappingManager;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Configuration Manager
 * <p>
 * Responsibilities:
 * Set ups Configuration for trackers
 * <p>
 *
 */

public class ConfigurationMatrixManager {

    private static ConfigurationMatrixManager instance;
    public static final String DEBUGGING_REFACTOR = "debugging-refactor";
    private Context context;
    private OnEventListener listener;
    /**
     * False while a mapping is being applied and after one fails partway; true only once
     * applyMappingData has run to its end.
     */
    private boolean dataLoaded = false;


    /**
     * Order matters: clear drops every tracker's old configuration before the new ones are added,
     * so trackers absent from the new mapping end up with none. Tracker keys come from three
     * levels, each overriding the one before: the default list if non-null, then the entry for
     * this app's package, then that entry's country entry, where the last two override only with a
     * non-null, non-empty list. For example, defaults [A, B], package list [C] and an empty
     * country list give [C].
     */
    private void applyMappingData(MappingData mappingData) {
        dataLoaded = false;
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        configurationManager.clear();
        configurationManager.setMatrixVersion(mappingData.getMatrixVersion());

        PreferencesManager.setNextUpdate(mappingData.getNextUpdateHour());

        for (Map.Entry<String, TrackerConfigurationData> entry : mappingData.getTrackerConfigurations().entrySet()) {
            Logger.d(DEBUGGING_REFACTOR, "Adding tracker configuration: " + entry.getKey() + ", " + entry.getValue());
            configurationManager.addConfiguration(entry.getKey(), entry.getValue());
        }

        List<String> availableTrackerKeys = new ArrayList<>();
        //Fetching default trackers
        if (mappingData.getAvailableTrackers() != null) {
            availableTrackerKeys = mappingData.getAvailableTrackers();
        }

        // Fetching per market trackers
        Map<String, String> hydraParams = null;
        // Stays empty unless the package or country entry supplies a non-empty path; the country
        // path wins over the package path.
        String hydraPath = "";
        String appPackage = getAppPackage();
        String country = getCountry();
        if (mappingData.getCustomMarketConfigurations().containsKey(appPackage)) {
            CustomMarketConfigurationData customMarketConfigurationData =
                    mappingData.getCustomMarketConfigurations().get(appPackage);
            if (customMarketConfigurationData.getTrackers() != null && !customMarketConfigurationData.getTrackers().isEmpty()) {
                availableTrackerKeys = customMarketConfigurationData.getTrackers();
            }

            // May be null; country params are merged into this map below.
            hydraParams = customMarketConfigurationData.getHydraParams();
            if (!TextUtils.isEmpty(customMarketConfigurationData.getHydraPath())) {
                hydraPath = customMarketConfigurationData.getHydraPath();
            }

            //fetching per market per country trackers
            if (customMarketConfigurationData.containsCountryConfiguration(country)) {
                CustomConfigurationData customConfigurationData = customMarketConfigurationData.getCountryConfiguration(country);
                if (customConfigurationData.getTrackers() != null && !customConfigurationData.getTrackers().isEmpty()) {
                    availableTrackerKeys = customConfigurationData.getTrackers();
                }

                if (hydraParams != null) {
                    // putAll lets a country value replace a package value with the same key, e.g.
                    // package {a=1, b=2} and country {b=3} give {a=1, b=3}.
                    hydraParams.putAll(customConfigurationData.getHydraParams());
                } else {
                    hydraParams = customConfigurationData.getHydraParams();
                }

                if (!TextUtils.isEmpty(customConfigurationData.getHydraPath())) {
                    hydraPath = customConfigurationData.getHydraPath();
                }

            }
        }

        // The merged params and path are written into the "H" configuration's extra JSON under
        // CustomConfiguration.PARAMS and PATH. The configuration is then added again so that Ninja
        // receives the updated object. Without an "H" entry in the mapping this step is skipped.
        TrackerConfigurationData hydraTrackerConfiguration = configurationManager.getConfigurationForTracker("H");
        if (hydraTrackerConfiguration != null) {
            try {
                if (hydraParams != null && !hydraParams.isEmpty()) {
                    hydraTrackerConfiguration.getExtra().put(CustomConfiguration.PARAMS, new JSONObject(hydraParams));
                }

                if (!TextUtils.isEmpty(hydraPath)) {
                    hydraTrackerConfiguration.getExtra().put(CustomConfiguration.PATH, hydraPath);
                }
            } catch (JSONException e) {
                Logger.e("ConfMatrixManager" , e);
            }

            configurationManager.addConfiguration("H", hydraTrackerConfiguration);
        }

        Logger.d(DEBUGGING_REFACTOR, "Available trackers: " + StringUtils.listToString(availableTrackerKeys));
        // availableTrackers appends "H" to this list, so "H" ends up among the available keys
        // after a load.
        configurationManager.availableTrackers(availableTrackerKeys);

        MappingManager.getInstance().setMappings(mappingData.getNameMappings());
        Logger.d(DEBUGGING_REFACTOR, "Mappings: " + mappingData.getNameMappings());
        dataLoaded = true;
    }

    private String getCountry() {
        return Ninja.getCurrentCountry();
    }

    /**
     * Any exception from mapping or applying propagates to the caller, and each load path catches
     * it.
     */
    private void applyMappingEntity(MappingDataEntity mappingEntity) {
        MappingData mappingData = MappingDataMapper.toDomainEntity(mappingEntity);
        applyMappingData(mappingData);
    }

    /**
     * Failures are reported to the listener with the error name "MAPPING" for a failed request and
     * "LOAD_DATA" for a response that could not be applied.
     */
    private Callback<MappingDataEntity> createMappingCallback() {
        return new Callback<MappingDataEntity>() {
            @Override
            public void onError(Exception exception) {
                String errorDetails = "errorMessage=" + exception.getMessage();
                String methodName = "ConfigurationMatrixManager:onError";
                String errorName = "MAPPING";
                Logger.e("ConfMatrixManager" ,"Error retrieving mapping");
                Logger.e("ConfMatrixManager" , "errorDetails: " + errorDetails + ", method: " + methodName + ", errorName: " + errorName);
                listener.trackError(errorDetails, methodName, errorName, "HydraTracker");
            }

            @Override
            public void onSuccess(MappingDataEntity mappingDataEntity) {
                Logger.d("ConfMatrixManager" ,"Success retrieving mapping");
                String rawMapping = mappingDataEntity.getRaw();
                Logger.d("ConfMatrixManager" , rawMapping);
                try {
                    // Applied before saving, so only a mapping that applied without an exception
                    // is persisted for loadDefaultMapping.
                    applyMappingEntity(mappingDataEntity);

                    //Saving default mapping//
                    saveDefaultMapping(rawMapping);
                } catch (Exception e) {
                    String errorDetails = StringUtils.getErrorString(e);
                    String methodName = "ConfigurationMatrixManager:onSuccess";
                    String errorName = "LOAD_DATA";
                    listener.trackError(errorDetails, methodName, errorName, "HydraTracker");
                    Logger.e("ConfMatrixManager" ,"Error loading data from JSON");
                    Logger.e("ConfMatrixManager" , e);
                }
            }
        };
    }

    private ConfigurationMatrixManager(Context context, OnEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only the first call's context and listener are used; later calls return that instance and
     * ignore their arguments.
     */
    public static ConfigurationMatrixManager getInstance(Context context, OnEventListener listener) {
        if (instance == null) {
            instance = new ConfigurationMatrixManager(context, listener);
        }
        return instance;
    }

    private String getAppPackage() {
        // With no context the package is "", and that empty string is then looked up as a package
        // key.
        if (context == null) {
            return "";
        }

        return context.getPackageName();
    }

    /**
     * Reads the bundled matrix_config resource as UTF-8 in 1024-char chunks into a string, closing
     * the stream in the finally block even when a read fails. A read failure is reported as
     * "LOAD_RAW" and stops here without applying anything; a parse or apply failure is reported as
     * "LOAD_DATA".
     */
    private void loadRawMapping() {
        Logger.d("ConfMatrixManager" , "Load mapping for raw");
        final InputStream resourcesReader = context.getResources().openRawResource(R.raw.matrix_config);
        final Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        String rawMapping;
        try {
            try {
                Reader reader = new BufferedReader(new InputStreamReader(resourcesReader, "UTF-8"));

                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                resourcesReader.close();
            }

            rawMapping = writer.toString();
        } catch (Exception e) {
            String errorDetails = StringUtils.getErrorString(e);
            String methodName = "ConfigurationMatrixManager:loadFromRaw";
            String errorName = "LOAD_RAW";
            listener.trackError(errorDetails, methodName, errorName, "HydraTracker");
            Logger.e("ConfMatrixManager" ,"Error while trying to load json config");
            Logger.e("ConfMatrixManager" , e);
            return;
        }

        try {
            getDataEntityFromRaw(rawMapping);
        } catch (Exception e) {
            String errorDetails = StringUtils.getErrorString(e);
            String methodName = "MappingDataEntity.getFromRaw";
            String errorName = "LOAD_DATA";
            listener.trackError(errorDetails, methodName, errorName, "HydraTracker");
            Logger.e("ConfMatrixManager" ,"Error loading data from JSON");
            Logger.e(e);
        }
    }

    /**
     * The result arrives through the callback from createMappingCallback rather than as a return
     * value.
     */
    private void loadFromUrl(String url) {
        MappingDataEntityRequest mappingRequest = new MappingDataEntityRequest();
        mappingRequest.setCallback(createMappingCallback());
        mappingRequest.execute(url);
    }

    private void saveDefaultMapping(String rawMapping) {
        Logger.d("ConfMatrixManager" , "Save Default Json");
        PreferencesManager.saveMapping(rawMapping);
    }

    /**
     * Exceptions from parsing or applying reach the caller; the internal callers wrap this in a
     * catch.
     */
    public void getDataEntityFromRaw(String rawMapping) {
        Logger.d("getDataEntityFromRaw " + rawMapping);
        MappingDataEntity mappingDataEntity = MappingDataEntity.getFromRaw(rawMapping);
        applyMappingEntity(mappingDataEntity);
    }

    public boolean hasData() {
        return dataLoaded;
    }

    /**
     * Tries the mapping saved in preferences first. A stored value of "no_mapping" goes straight
     * to the bundled resource. A saved mapping that fails to parse or apply is reported as
     * "LOAD_DEFAULT" and then replaced by the bundled resource.
     */
    public void loadDefaultMapping() {
        Logger.d("ConfMatrixManager" , "Try to load default mapping or last one saved in a the device");
        // get and set the mapping saved//
        String rawMapping = PreferencesManager.getDefaultMapping();
        if ("no_mapping".equals(rawMapping)) {
            loadRawMapping();
        } else {
            try {
                Logger.d("loadDefaultMapping from saved "  + rawMapping);
                getDataEntityFromRaw(rawMapping);
            } catch (Exception e) {
                String errorDetails = StringUtils.getErrorString(e);
                String methodName = "ConfigurationMatrixManager:loadDefaultMapping";
                String errorName = "LOAD_DEFAULT";
                listener.trackError(errorDetails, methodName, errorName, "HydraTracker");

                // In case of error, load the default
                loadRawMapping();
                Logger.e("ConfMatrixManager" , e);
            }
        }
    }

    /**
     * Reports a "fetching_matrix" event, with the stored install referrer as "install_referrer"
     * when one exists, then starts the network load.
     */
    public void setUpMapping() {
        String matrixUrl = "https://matrix-config.example/config-verticals-heavy-machinery-android.json";
        if (TextUtils.isEmpty(matrixUrl)) {
            Logger.d("ConfMatrixManager", "No matrix url defined");
            return;
        }
        Logger.d("ConfMatrixManager", "Setting Up Mapping");
        String referrer = PreferencesManager.getReferrer();
        if (!TextUtils.isEmpty(referrer)) {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("install_referrer", referrer);
            listener.trackEvent("fetching_matrix", parameters);
            Logger.d("fetching_matrix", referrer);
        } else {
            listener.trackEvent("fetching_matrix");
        }

        //Load From URL//
        loadFromUrl(matrixUrl);

        // Recorded as soon as the request is started, before its callback reports success or
        // failure.
        PreferencesManager.setLastUpdate();
    }


}
