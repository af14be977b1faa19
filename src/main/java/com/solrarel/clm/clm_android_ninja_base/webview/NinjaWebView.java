/*
 * A WebView that turns on third-party cookie acceptance for itself in every constructor, so it
 * gets the setting whether it is built in code or inflated from XML.
 */
package com.solrarel.clm.clm_android_ninja_base.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebView;

public class NinjaWebView extends WebView {

    public NinjaWebView(Context context) {
        super(context);
        enableThirdPartyCookies();
    }

    public NinjaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableThirdPartyCookies();
    }

    public NinjaWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        enableThirdPartyCookies();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NinjaWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        enableThirdPartyCookies();
    }

    /**
     * The CookieManager setting applies to this WebView only and exists only from API 21; on older
     * devices the call is skipped and the platform default applies.
     */
    private void enableThirdPartyCookies(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }
    }
}
