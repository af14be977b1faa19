/*
 * Keeps one cookie string per domain in the WebView cookie store so that it survives across
 * sessions. Both constructors end in initialize, which records the domain and enables cookie
 * acceptance when a CookieManager is present. If there is none, every public method logs an error
 * and does nothing, and getCrossSessionLong returns an empty string. Writes go through
 * setCrossSessionLong, which stores the value and then calls flush.
 */
package com.solrarel.clm.clm_android_ninja_base.cookies;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;
import com.solrarel.clm.clm_android_ninja_base.utils.StringUtils;

/**
 * This class uses webview cookies to store cross session data.
 */

@SuppressWarnings("deprecation")
public class WebViewCookies {

    /**
     * Stays null when the lookup in the constructor failed or a null manager was passed;
     * isCookieManagerAvailable checks exactly this field.
     */
    private CookieManager cookieManager;
    private String domain;

    public WebViewCookies(Context context, String domain) {
        CookieManager cookieManager = null;
        try {
            cookieManager = CookieManager.getInstance();
        } catch (NoClassDefFoundError error) {
            // A missing WebView class surfaces as an Error, not an Exception, so it needs its own
            // catch; both paths report to Ninja and continue with a null manager.
            Ninja.trackError(
                    StringUtils.getErrorString(error),
                    "WebViewCookies::constructor",
                    "WEBVIEW_NOT_AVAILABLE_NO_CLASS_DEF",
                    "HydraTracker");
        } catch (Exception exception) {
            Ninja.trackError(
                    StringUtils.getErrorString(exception),
                    "WebViewCookies::constructor",
                    "WEBVIEW_NOT_AVAILABLE",
                    "HydraTracker");
        }
        // Runs even after a failed lookup, so the domain is still recorded and the object works in
        // its disabled state.
        initialize(context, domain, cookieManager);
    }

    public WebViewCookies(Context context, String domain, CookieManager cookieManager) {
        initialize(context, domain, cookieManager);
    }

    private void initialize(Context context, String domain, CookieManager cookieManager) {
        // Below Lollipop the CookieSyncManager must exist before flush calls
        // CookieSyncManager.getInstance; it is created even when the manager is null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        this.domain = domain;
        if (cookieManager != null) {
            this.cookieManager = cookieManager;
            this.cookieManager.setAcceptCookie(true);
        }
    }

    public void flush() {
        if (!isCookieManagerAvailable()) {
            Logger.e("CookieManager is not available on this device");
            return;
        }
        // Picks CookieSyncManager.sync below Lollipop and CookieManager.flush from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            cookieManager.flush();
        }
    }

    /**
     * Fetches web view cookie
     *
     * @return Cookie as a string
     */
    public String getCrossSessionLong() {
        if (!isCookieManagerAvailable()) {
            Logger.e("CookieManager is not available on this device");
            return "";
        }

        final String cookie = cookieManager.getCookie(domain);
        Logger.d("WebViewCookies", "Get cookie: " + cookie + " for domain: " + domain);
        return cookie;
    }

    public boolean isCookieManagerAvailable() {
        return cookieManager != null;
    }

    /**
     * Sets web view cookie and flushes it right away
     *
     * @param crossSessionLongStringified Cookie string to store for the domain
     */

    public void setCrossSessionLong(String crossSessionLongStringified) {
        if (!isCookieManagerAvailable()) {
            Logger.e("CookieManager is not available on this device");
            return;
        }
        Logger.d("WebViewCookies", "Setting cookie: " + crossSessionLongStringified + " for domain: " + domain);
        cookieManager.setCookie(domain, crossSessionLongStringified);
        // Flushing right after setCookie writes the value to persistent storage immediately.
        flush();
    }
}
