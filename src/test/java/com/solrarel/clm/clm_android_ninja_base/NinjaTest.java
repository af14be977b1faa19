/*
 * Robolectric tests of how the Ninja facade drives trackers supplied by the host app, hooks
 * activity starts, reads the install referrer, and bridges WebViews. Before each test, setUp
 * starts a host serving a remote matrix, saves WITH_A and initialises, so tracker A is enabled
 * with logs off next to H. RecordingTracker keeps every call it receives in order, so a test can
 * compare the exact sequence Ninja produces and make one call throw. Results are checked on that
 * call list, on saved preferences, and on the requests the host recorded.
 */
package com.solrarel.clm.clm_android_ninja_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;
import android.webkit.WebView;

import com.norravia.flutterninja.flutterninja.Harness;
import com.norravia.tradus.MainActivity;
import com.solrarel.clm.clm_android_ninja_base.data.domain.tracker_configuration.TrackerConfigurationData;
import com.solrarel.clm.clm_android_ninja_base.listener.NinjaEvent;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_base.trackers.Tracker;
import com.solrarel.clm.clm_android_ninja_base.webview.NinjaJSInterface;
import com.solrarel.clm.clm_android_ninja_base.webview.NinjaWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCookieManager;

import standin.TrackingHost;

@RunWith(RobolectricTestRunner.class)
public class NinjaTest {
    /**
     * Adds A to the tracker list next to H and gives A a config with useLogs false. This is why A
     * registers while Z does not, and why A's config reports no logs.
     */
    private static final String WITH_A = Harness.matrix("trackers-1", "", "")
            .replace("\"trackers\":[\"H\"]", "\"trackers\":[\"H\",\"A\"]")
            .replace("\"config\":{", "\"config\":{\"A\":{\"useLogs\":false},");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TrackingHost host;

    /** A host app's tracker that records what Ninja hands it, and can fail on one call. */
    static class RecordingTracker extends Tracker {
        final String key;
        final List<String> calls = new ArrayList<>();
        /**
         * No call name is empty, so the default empty string makes no call throw.
         */
        String failOn = "";

        RecordingTracker(String key) {
            this.key = key;
            isInitialized = true;
        }

        /**
         * The call is recorded before the exception is thrown, so a failing call still shows up in
         * calls.
         */
        private void call(String name) {
            calls.add(name);
            if (name.equals(failOn)) {
                throw new IllegalStateException(name + " failed");
            }
        }

        @Override public void flush() { call("flush"); }
        @Override public String getKey() { return key; }
        /**
         * Ninja reports this value as the tracker's identity, keyed by the class's simple name.
         */
        @Override public String getTrackerIdentifier() { return "id-" + key; }
        @Override public void track(String event, NinjaEvent ninjaEvent) { call("track " + event); }
        @Override public void onAppLaunch(Application application) { call("onAppLaunch"); }
        @Override public void sendDeepLinkData(Activity activity) { call("sendDeepLinkData"); }
        @Override public void setGCMSenderId(String senderId) { call("setGCMSenderId " + senderId); }
        @Override public void start() { call("start"); }
    }

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        host = Harness.host(folder.getRoot(), Harness.matrix("remote-1", "", ""));
        Harness.saveMatrix(WITH_A);
        Harness.init();
    }

    @Test
    public void hostAppTrackersAreRegisteredWhenEnabledAndReachedByEveryCall() throws Exception {
        RecordingTracker tracker = new RecordingTracker("A");
        Ninja.registerTracker(tracker);
        // Z is not in the matrix's tracker list, so it is not registered.
        Ninja.registerTracker(new RecordingTracker("Z"));
        assertSame(tracker, Ninja.getTrackers().get("A"));
        assertFalse(Ninja.getTrackers().containsKey("Z"));
        assertFalse(tracker.getConfiguration().shouldUseLogs());
        assertEquals("id-A", Ninja.getTrackerIdentities().get("RecordingTracker"));

        TrackerConfigurationData configuration = new TrackerConfigurationData(new JSONObject());
        // setConfiguration replaces the configuration the tracker got from the matrix with this
        // exact instance.
        Ninja.setConfiguration("A", configuration);
        assertSame(configuration, tracker.getConfiguration());
        Ninja.setCountryProvider(() -> "DE");
        assertEquals("DE", Ninja.getCurrentCountry());

        Ninja.setGCMSenderId("sender-1");
        Ninja.onAppLaunch(RuntimeEnvironment.getApplication());
        Ninja.start();
        Ninja.trackEvent("reply");
        // The first flush throws inside the tracker. Ninja goes on, reports the failure, and the
        // second flush reaches the tracker normally, so flush appears twice in calls.
        tracker.failOn = "flush";
        Ninja.flush();
        tracker.failOn = "";
        Ninja.flush();
        assertEquals(List.of("setGCMSenderId sender-1", "onAppLaunch", "start", "track reply", "flush", "flush"), tracker.calls);

        // The thrown flush is tracked as a FLUSH error: method Ninja:flush, the tracker's class
        // name, and the exception message in info.
        TrackingHost.Track error = Harness.await(host, "FLUSH", 1).get(0);
        assertEquals(Harness.ERRORS, error.path);
        assertEquals("Ninja:flush", error.fields.get("method"));
        assertEquals("RecordingTracker", error.fields.get("tracker"));
        assertTrue(error.fields.get("info").contains("flush failed"));

        Ninja.removeTrackers();
        assertTrue(Ninja.getTrackers().isEmpty());
    }

    @Test
    public void activitiesLaunchTheAppOnceAndSendTheirDeepLinks() throws Exception {
        RecordingTracker tracker = new RecordingTracker("A");
        Ninja.registerTracker(tracker);

        // The first activity start brings onAppLaunch and sendDeepLinkData. The second, opened
        // from a VIEW link, brings another sendDeepLinkData and a deeplink event, but no second
        // onAppLaunch.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The referrer name becomes deeplinkSrc in the event's extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tradus://ad/42"))
                .putExtra(Intent.EXTRA_REFERRER_NAME, "android-app://com.example.mail");
        Robolectric.buildActivity(MainActivity.class, link).setup();
        assertEquals(List.of("onAppLaunch", "sendDeepLinkData", "sendDeepLinkData", "track deeplink"), tracker.calls);

        Ninja.flush();
        JSONObject extra = new JSONObject(Harness.only(host, "deeplink").get("extra"));
        assertEquals("tradus://ad/42", extra.getString("deeplinkUrl"));
        assertEquals(Intent.ACTION_VIEW, extra.getString("deeplinkAction"));
        assertEquals("MainActivity", extra.getString("deeplinkActivity"));
        assertEquals("android-app://com.example.mail", extra.getString("deeplinkSrc"));
    }

    @Test
    public void theInstallReferrerIsReadOnceSavedAndSentWithTheNextMatrixFetch() throws Exception {
        Context context = Harness.context();
        // The store app's referrer service: it is installed, its bind intent resolves to it, and
        // binding connects to the Binder below.
        ComponentName play = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = play.getPackageName();
        store.setLongVersionCode(80837300);
        shadowOf(context.getPackageManager()).installPackage(store);
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(play);
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = play.getPackageName();
        resolved.serviceInfo.name = play.getClassName();
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(bind, resolved);
        List<String> asked = new ArrayList<>();
        // Plays the referrer service. It checks the interface token, reads an optional Bundle (a
        // non-zero int flag, then the Bundle) and records its package_name. It replies with no
        // exception, a present flag and a Bundle holding a URL-encoded referrer.
        Binder referrerService = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                asked.add(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data).getString("package_name") : null);
                Bundle details = new Bundle();
                details.putString("install_referrer", "utm_source%3Dnewsletter%26utm_medium%3Demail");
                reply.writeNoException();
                reply.writeInt(1);
                details.writeToParcel(reply, 0);
                return true;
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, play, referrerService);

        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the main looper's pending work, so the bind and the reply are handled before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Two activity starts give one query, asked for the app's own package, so the referrer is
        // read once.
        assertEquals(List.of("com.norravia.tradus"), asked);
        // The referrer is saved URL-decoded.
        assertEquals("utm_source=newsletter&utm_medium=email", PreferencesManager.getReferrer());

        Ninja.forceUpdateMatrix();
        Harness.awaitTasks();
        // The next matrix fetch tracks fetching_matrix with the saved referrer in its extra.
        JSONObject extra = new JSONObject(Harness.only(host, "fetching_matrix").get("extra"));
        assertEquals("utm_source=newsletter&utm_medium=email", extra.getString("install_referrer"));
    }

    @Test
    public void webPagesTrackThroughTheBridgeAndNinjaWebViewsAcceptThirdPartyCookies() throws Exception {
        WebView view = new WebView(Harness.context());
        // Registering enables JavaScript and adds the NinjaAndroid bridge that pages call.
        Ninja.registerWebView(view);
        assertTrue(view.getSettings().getJavaScriptEnabled());

        NinjaJSInterface bridge = (NinjaJSInterface) shadowOf(view).getJavascriptInterface("NinjaAndroid");
        bridge.trackEvent("tap_call", "{\"adId\":\"7\"}");
        bridge.trackView("ad_page", "{}");
        // Malformed JSON must not throw out of the bridge, or the test would stop here; nothing is
        // asserted about what it sends.
        bridge.trackEvent("broken", "{not json");
        Ninja.flush();
        Map<String, String> tap = Harness.only(host, "tap_call");
        assertEquals("e", tap.get("tN"));
        assertEquals("7", new JSONObject(tap.get("extra")).getString("adId"));
        assertEquals("p", Harness.only(host, "ad_page").get("tN"));

        // Robolectric's cookie manager ignores the third-party setting; this one keeps it.
        Field platform = ShadowCookieManager.class.getDeclaredField("cookieManager");
        // The field is static, so it is set on null; making it accessible lets the test swap in
        // its own cookie manager.
        platform.setAccessible(true);
        platform.set(null, new RoboCookieManager() {
            // Remembers which views accept third-party cookies, so that the getter returns what
            // was last set.
            final Set<WebView> accepting = new HashSet<>();

            @Override
            public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
                if (accept) accepting.add(webView); else accepting.remove(webView);
            }

            @Override
            public boolean acceptThirdPartyCookies(WebView webView) {
                return accepting.contains(webView);
            }
        });
        NinjaWebView ninjaView = new NinjaWebView(Harness.context());
        // A NinjaWebView turns on third-party cookies for itself, while the plain registered
        // WebView above does not.
        assertTrue(CookieManager.getInstance().acceptThirdPartyCookies(ninjaView));
        assertFalse(CookieManager.getInstance().acceptThirdPartyCookies(view));
    }
}
