/*
 * Persists SDK state in three private SharedPreferences files through static methods. The matrix
 * file holds the saved mapping and the time of the last matrix update. The hydra_preferences file
 * holds the last etag and the update interval in hours. The hydra-session file holds the session
 * id and the install referrer. setContext must run before any other method, because every getter
 * and setter reads a static preference field that only setContext fills. All writes use apply, so
 * they take effect in memory at once and reach disk in the background.
 */
package com.solrarel.clm.clm_android_ninja_base.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Class responsible for saving Matrix and etag information in
 * shared preferences
 *
 */
public class PreferencesManager {

    /**
     * Default mapping when no mapping has been saved.
     */
    public static final String DEFAULT_MAPPING = "no_mapping";
    public static final String HYDRA_SESSION_PREFERENCES = "hydra-session";
    private static final String SAVED_MATRIX_KEY = "saved_matrix";
    private static final String MATRIX_FILE_KEY = "matrix_file_key";
    private static final String UPDATE_HOURS_KEY = "update_hours";
    private static final String LAST_MATRIX_UPDATE = "last_matrix_update";
    private static final String LAST_ETAG_KEY = "last_etag";
    public static final String REFERRER = "referrer";
    private static final String ONAP_ID = "onap";
    private static final String HYDRA_PREFERENCES = "hydra_preferences";

    /**
     * Hours between matrix updates, used when no interval was saved or the saved one is zero or
     * negative.
     */
    public static final int DEFAULT_UPDATE_HOURS = 24;

    private static SharedPreferences etagPreferences;
    private static SharedPreferences sessionPreferences;
    private static SharedPreferences matrixPreferences;
    /**
     * Set by the first setContext call, so later calls keep the files opened the first time.
     */
    private static boolean contextInitialized;

    public static void clearLastUpdate(){
        // Removing the key makes getLastUpdate fall back to 0 on its next read.
        matrixPreferences.edit().remove(LAST_MATRIX_UPDATE).apply();
    }

    public static String getDefaultMapping() {
        // Returns DEFAULT_MAPPING until saveMapping has stored a value.
        return matrixPreferences.getString(SAVED_MATRIX_KEY, DEFAULT_MAPPING);
    }

    public static String getLastEtag() {
        return etagPreferences.getString(LAST_ETAG_KEY, "");
    }

    public static long getLastUpdate() {
        // 0 means no update time is stored, either because none was ever set or because
        // clearLastUpdate removed it.
        return matrixPreferences.getLong(LAST_MATRIX_UPDATE, 0);
    }

    public static int getNextUpdate() {
        int time = etagPreferences.getInt(UPDATE_HOURS_KEY, DEFAULT_UPDATE_HOURS);
        // Replaces a non-positive saved value: a stored 0 or -3 yields 24, while a stored 6 yields
        // 6.
        return time > 0 ? time : DEFAULT_UPDATE_HOURS;
    }

    public static String getReferrer() {return sessionPreferences.getString(REFERRER, "");}

    /**
     * Reads the session id that saveCookie writes under the onap key, or returns empty when
     * nothing was saved.
     */
    public static String getSessionValue() {return sessionPreferences.getString(ONAP_ID, "");}

    public static void saveCookie(String id) {
        SharedPreferences.Editor editor = sessionPreferences.edit();
        editor.putString(ONAP_ID, id);
        editor.apply();
    }

    public static void saveLastEtag(String etag) {
        SharedPreferences.Editor editor = etagPreferences.edit();
        editor.putString(LAST_ETAG_KEY, etag);
        editor.apply();
    }

    public static void saveMapping(String mapping) {
        SharedPreferences.Editor editor = matrixPreferences.edit();
        editor.putString(SAVED_MATRIX_KEY, mapping);
        editor.apply();
    }

    public static void saveReferrer(String referrer) {
        SharedPreferences.Editor editor = sessionPreferences.edit();
        editor.putString(REFERRER, referrer);
        editor.apply();
    }

    public static void setContext(Context context) {
        // Later calls with another Context are ignored, so the files stay bound to the first
        // context passed in.
        if(!contextInitialized) {
            etagPreferences = context.getSharedPreferences(HYDRA_PREFERENCES, Context.MODE_PRIVATE);
            sessionPreferences = context.getSharedPreferences(HYDRA_SESSION_PREFERENCES, Context.MODE_PRIVATE);
            matrixPreferences = context.getSharedPreferences(MATRIX_FILE_KEY, Context.MODE_PRIVATE);
            context.getSharedPreferences("cookieStore", Context.MODE_PRIVATE);
            contextInitialized = true;
        }
    }

    public static void setLastUpdate() {
        SharedPreferences.Editor editor = matrixPreferences.edit();
        // Stores wall-clock milliseconds, so any reader must compare it against
        // System.currentTimeMillis.
        editor.putLong(LAST_MATRIX_UPDATE, System.currentTimeMillis());
        editor.apply();
    }

    public static void setNextUpdate(int hours) {
        SharedPreferences.Editor editor = etagPreferences.edit();

        // Any int is stored as given; getNextUpdate replaces zero or negative values with the
        // default when it reads them.
        editor.putInt(UPDATE_HOURS_KEY, hours);

        editor.apply();
    }
}
