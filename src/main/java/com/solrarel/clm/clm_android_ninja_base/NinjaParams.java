/*
 * Holds the public parameter keys, values and event names that client apps pass to
 * Ninja.trackEvent and trackView. Several constants are aliases with identical values, so they are
 * interchangeable as map keys. These pairs share a value: EDIT and EDIT_SENT, POSTING and
 * POSTING_SENT, REPLY and REPLY_SENT, MESSAGE_FORM and REPLY_FORM, TRACKER_NAME and TRACKER,
 * SEARCH_STRING and SEARCH_VALUE, and RESULT_SET_BROWSE and RESULT_SET_LISTING. A map cannot hold
 * both members of a pair as separate entries; writing one replaces the other.
 */
package com.solrarel.clm.clm_android_ninja_base;

/**
 * Parameter keys and values used when tracking events.
 */
public interface NinjaParams {
    public static final String REQUEST_HYDRA_EVENT_NAME = "requestHydra";

    public static final String EDITING = "editing";
    public static final String EDIT_FORM = "editform";

    public static final String EDIT_SENT = "editsent";

    public static final String PRODUCT_SELECTION = "product_selection";
    public static final String HOME = "home";
    public static final String POSTING_SENT = "postingsent";
    public static final String POSTING_FORM = "postingform";

    public static final String MESSAGE = "info";
    public static final String MESSAGE_FORM = "replyform";

    public static final String EDIT = "editsent";

    public static final String POSTING = "postingsent";

    public static final String REPLY = "replysent";

    public static final String REPLY_FORM = "replyform";

    public static final String REPLY_SENT = "replysent";

    /**
     * These single-letter values are tracker codes; their values are all distinct, though none of
     * them is used in the code here.
     */
    public static final String NANIGANS = "N";

    public static final String ATINTERNET = "A";

    public static final String TUNE = "T";

    public static final String MIX_PANEL = "M";

    public static final String HYDRA = "H";

    public static final String FACEBOOK = "F";

    public static final String TRACKER_NAME = "tracker";

    public static final String TRACKER = "tracker";

    public static final String NAME = "event";

    public static final String PAYMENT_COMPLETED = "payment_completed";

    public static final String METHOD = "method";

    public static final String INSTALL_REFERRER = "install_referrer";

    public static final String INSTALL = "install";

    public static final String START = "start";

    public static final String IMAGES_COUNT = "imagesCount";

    public static final String CAMPAIGN = "campaign";

    public static final String USER_ID = "userId";

    public static final String SILENT_PUSH_KEY = "silent";

    /**
     * The value is the string "true", so it matches only where params compare as strings, not as a
     * boolean.
     */
    public static final String SILENT_PUSH_VALUE = "true";
    public static final String INSTALLED_APPS = "apps";
    public static final String PUSH_ID = "pushId";
    public static final String PUSH_TYPE = "pushType";

    /**
     * Each push status key has an alias with the same value: PUSH_DIS and ST_DISSMISSED, PUSH_RCV
     * and ST_RECEIVED, and PUSH_OPN and ST_OPEN.
     */
    public static final String PUSH_DIS = "pushDis";

    public static final String ST_DISSMISSED = "pushDis";
    public static final String PUSH_RCV = "pushRcv";
    public static final String ST_RECEIVED = "pushRcv";
    public static final String PUSH_OPN = "pushOpn";
    public static final String ST_OPEN = "pushOpn";
    public static final String PUSH_ENABLED = "pushEnb";
    public static final String UA_REGISTRATION = "UAReg";
    public static final String LANGUAGE = "lang";

    public static final String LISTING = "resultset";

    public static final String RESULT_COUNT = "resultCount";

    public static final String SEARCH_STRING = "searchString";

    public static final String SEARCH_VALUE = "searchString";

    public static final String CITY_ID = "cityId";

    public static final String REGION_ID = "regionId";

    public static final String DISTRICT_ID = "districtId";

    public static final String TAP_CALL = "tapCall";

    public static final String TAP_POST = "tapPost";

    public static final String AD_ID = "adId";

    public static final String CHOOSE_CATEGORY = "choosecategory";

    public static final String TAP_SMS = "tapSMS";

    public static final String RESULT_SET = "resultSetType";

    /**
     * RESULT_SET values fill the resultSetType key; browse and listing share "browse", so they
     * cannot be told apart in tracked data.
     */
    public static final String RESULT_SET_ADS = "ads";
    public static final String RESULT_SET_BROWSE = "browse";
    public static final String RESULT_SET_LISTING = "browse";
    public static final String RESULT_SET_SEARCH = "search";


    public static final String ADS_ON_PAGE = "adsOnPage";

    public static final String ID = "id";

    public static final String ERROR_CODE = "code";

    public static final String ITEM = "item";


    public static final String BUTTON = "btn";

    public static final String CATEGORY_ID = "categoryId";

    /**
     * This is a template: replacing CATEGORY_LEVEL_ID_REP with a level number builds the key. For
     * example, level 2 gives "cL2Id", the same as NinjaInternal.CATEGORY_LEVEL_ID2.
     */
    public static final String CATEGORY_LEVEL_ID = "cL{level}Id";

    public static final String CATEGORY_LEVEL_ID_REP = "{level}";

    /**
     * The short keys "cH" and "ent" follow the abbreviated style of NinjaInternal rather than the
     * camel-case names used above.
     */
    public static final String CHANNEL = "cH";

    public static final String TOTAL_PAGES = "totalPages";

    public static final String PAGE_NUMBER = "pageNumber";

    public static final String ENTITY = "ent";

}
