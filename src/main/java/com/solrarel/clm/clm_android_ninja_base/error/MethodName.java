/*
 * Labels naming the calling method, mostly as Class:method, that are sent with errors to show
 * where they arose.
 */
package com.solrarel.clm.clm_android_ninja_base.error;

/**
 * Sent with errors to show which method was called
 */
public class MethodName {

    public static final String INIT = "Ninja:init";
    public static final String HYDRA_TRACKER_SETCONFIGURATION = "HydraTracker:setConfiguration";
    public static final String APP_SEND_DEEPLINK = "Ninja:sendDeepLinkData";
    public static final String APP_LAUNCH = "Ninja:onAppLaunch";
    /**
     * Written with a double colon, unlike the other entries.
     */
    public static final String WEBVIEW_COOKIES_CONSTRUCTOR = "WebViewCookies::constructor";

    public static final String INSTALL_REFERRER_RECEIVED = "HydraTracker:onInstallReferrerReceived";

}
