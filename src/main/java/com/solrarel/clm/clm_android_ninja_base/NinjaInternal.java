/*
 * Defines the short keys the library uses for event payload fields, session data, queue settings
 * and deeplink details. Most names are abbreviated to a few letters, presumably to keep payloads
 * small. A few keys collide with values in NinjaParams, so a key alone does not always say which
 * set it came from.
 */
package com.solrarel.clm.clm_android_ninja_base;

/**
 * Keys used internally by the tracking library.
 */
public class NinjaInternal {
    public static final String TRIGGERED_EVENTS = "triggeredEvents";
    /**
     * These two single-letter values are the event types dispatchEvent assigns: "e" for events and
     * "p" for views.
     */
    public static final String EVENT = "e";
    public static final String PAGE = "p";
    public static final String BRAND = "bR";
    public static final String MATRIX_VERSION = "mv";
    /**
     * These equal NinjaParams.CATEGORY_LEVEL_ID with the level placeholder replaced by 1 to 4.
     */
    public static final String CATEGORY_LEVEL_ID1 = "cL1Id";
    public static final String CATEGORY_LEVEL_ID2 = "cL2Id";
    public static final String CATEGORY_LEVEL_ID3 = "cL3Id";
    public static final String CATEGORY_LEVEL_ID4 = "cL4Id";

    public static final String COUNTRY = "cC";
    public static final String REAL_TIME = "rT";
    public static final String DEVICE_TOKEN = "dt";

    public static final String GA_ID = "gaid";

    public static final String SESSION = "s";

    /**
     * SESSION and SESSION_COUNTER pair the short session id with its counter, and SESSION_LONG and
     * SESSION_LONG_COUNTER do the same for the long session.
     */
    public static final String SESSION_COUNTER = "c";

    /// Long Session id

    public static final String SESSION_LONG = "sl";

    public static final String SESSION_LONG_COUNTER = "cl";

    public static final String TIMESTAMP = "t";

    public static final String TYPE = "tN";

    public static final String VERSION = "v";

    public static final String EVENT_NAME = "eN";

    public static final String PARAMS = "params";

    public static final String EXTRA_DATA = "extra";

    public static final String ERROR = "error_eN";

    public static final String EVENTS_WITH_REFERRER = "eventsWithReferrer";

    public static final String NINJA_VERSION = "ninjaVer";

    public static final String KNOWN_PARAMS = "knownParameters";

    /**
     * These keys name the queue settings: queue size and elapsed time that trigger a send, and the
     * largest size the queue may reach.
     */
    public static final String TRIGGER_QUEUE_SIZE = "trigger_queue_size";
    public static final String TRIGGER_TIME = "trigger_time";
    public static final String MAX_QUEUE_SIE = "max_queue_size";
    public static final String ENV = "env";
    public static final String DEV = "dev";

    public static final String DEEPLINK = "deeplink";
    public static final String DEEPLINK_URL = "deeplinkUrl";
    public static final String DEEPLINK_ACTIVITY = "deeplinkActivity";
    public static final String DEEPLINK_ACTION = "deeplinkAction";
    public static final String DEEPLINK_SOURCE = "deeplinkSrc";
}
