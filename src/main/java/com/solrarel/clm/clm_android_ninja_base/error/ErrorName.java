/*
 * Fixed string labels that name which tracking step failed. AsyncDBHydraClient uses one, such as
 * FLUSH, as the event name of an error event so the failure can be told apart in the sent track.
 */
package com.solrarel.clm.clm_android_ninja_base.error;

/**
 * List of errors that can occur during tracking
 * For each error we have a specific error name. It is added in the track to see what happened.
 */
public class ErrorName {

    public static final String APP_INSTALL_ERROR_NAME             = "APP_INSTALL";
    public static final String APP_LAUNCH_ERROR_NAME              = "APP_LAUNCH";
    public static final String START_ERROR_NAME                   = "START";
    public static final String LOAD_DEFAULT_ERROR_NAME            = "LOAD_DEFAULT";
    public static final String LOAD_RAW_ERROR_NAME                = "LOAD_RAW";
    public static final String RAW_LOADING_ERROR_NAME             = "RAW_LOADING";
    public static final String LOAD_DATA_ERROR_NAME               = "LOAD_DATA";
    public static final String IDENTIFY_ERROR_NAME                = "IDENTIFY";
    public static final String SEND_DEEPLINK_ERROR_NAME           = "SEND_DEEPLINK";
    public static final String SET_PROPERTY_ERROR_NAME            = "SET_PROPERTY";
    /**
     * Used by AsyncDBHydraClient.flush as the event name when creating or starting the post task
     * throws.
     */
    public static final String FLUSH_ERROR_NAME                   = "FLUSH";
    public static final String ADD_PARAMS_ERROR_NAME              = "ADD_PARAMS";
    public static final String SET_TIMER_ERROR_NAME               = "SET_TIMER";
    public static final String HAS_CONNECTIVITY_ERROR_NAME        = "HAS_CONNECTIVITY";
    /**
     * The constant and its value differ: the sent label is CONFIGURATION, so anything matching
     * received tracks must look for that string.
     */
    public static final String SET_CONFIGURATION_ERROR_NAME       = "CONFIGURATION";
    public static final String NINJA_INIT_ERROR_NAME              = "NINJA_INIT";
    /**
     * Unlike most entries here, the sent value repeats the full constant name including its
     * suffix, and that whole string is what appears in tracks.
     */
    public static final String SET_GCMSENDERID_ERROR_NAME         = "SET_GCMSENDERID_ERROR_NAME";
    public static final String TRACK_ERROR_NAME                   = "TRACK_ERROR";
    public static final String MAPPING_ERROR_NAME                 = "MAPPING";
    /**
     * Both webview labels share this prefix, so a prefix match on received tracks also catches the
     * NO_CLASS_DEF variant below.
     */
    public static final String WEBVIEW_NOT_AVAILABLE              = "WEBVIEW_NOT_AVAILABLE";
    public static final String WEBVIEW_NOT_AVAILABLE_NO_CLASS_DEF = "WEBVIEW_NOT_AVAILABLE_NO_CLASS_DEF";

    public static final String INSTALL_REFERRER_ERROR_NAME = "INSTALL_REFERRER";

}
