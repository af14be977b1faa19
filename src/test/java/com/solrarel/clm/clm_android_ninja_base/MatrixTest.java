/*
 * Robolectric tests of how the tracking matrix is loaded, refreshed and applied. They cover the
 * bundled matrix on first start, a saved one on later starts, remote fetches revalidated with an
 * ETag, the periodic alarm, a failed fetch, market and country overrides, and the event and param
 * map. Each test makes a TrackingHost that either serves REMOTE or serves nothing, saves a matrix
 * through Harness before init when it needs one, and then checks ConfigurationManager,
 * PreferencesManager and the host's recorded GETs and tracks. Fetches run in the background, so
 * results are read only after Harness.awaitTasks or awaitVersion.
 */
package com.solrarel.clm.clm_android_ninja_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norravia.flutterninja.flutterninja.Harness;
import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationManager;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_base.receiver.UpdateMatrixAlarmReceiver;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.TrackingHost;

@RunWith(RobolectricTestRunner.class)
public class MatrixTest {
    /**
     * The matrix the host serves. The saved default mapping is compared with it to prove the
     * fetched text was stored as served.
     */
    private static final String REMOTE = Harness.matrix("remote-2", "", "");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    /** Waits for the fetch to end, so that none goes on into the next test, then checks the version. */
    private static void awaitVersion(String version) throws InterruptedException {
        Harness.awaitTasks();
        assertEquals(version, ConfigurationManager.getInstance().getMatrixVersion());
    }

    @Test
    public void firstInitAppliesTheBundledMatrixThenFetchesAppliesAndSavesTheRemoteOne() throws Exception {
        // Going offline before the first init stops init from fetching, so the bundled matrix is
        // seen applied on its own.
        TrackingHost host = Harness.host(folder.getRoot(), REMOTE);
        ConnectivityManager connectivity = (ConnectivityManager) Harness.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Harness.init();
        assertEquals("bundled-1", ConfigurationManager.getInstance().getMatrixVersion());
        assertTrue(host.gets().isEmpty());

        // Back online, a forced update fetches the remote matrix, applies it, saves its text and
        // keeps the ETag the host sent.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        Ninja.forceUpdateMatrix();
        awaitVersion("remote-2");
        assertEquals("/" + Harness.MATRIX_FILE, host.gets().get(0).path);
        assertEquals(REMOTE, PreferencesManager.getDefaultMapping());
        assertFalse(PreferencesManager.getLastEtag().isEmpty());
    }

    @Test
    public void laterStartsApplyTheSavedMatrixAndRefetchWithTheEtag() throws Exception {
        TrackingHost host = Harness.host(folder.getRoot(), REMOTE);
        // A saved matrix is applied at init in place of the bundled one, and init makes no request
        // by itself.
        Harness.saveMatrix(Harness.matrix("saved-3", "", ""));

        Harness.init();
        assertEquals("saved-3", ConfigurationManager.getInstance().getMatrixVersion());
        assertTrue(host.gets().isEmpty());

        Ninja.forceUpdateMatrix();
        awaitVersion("remote-2");
        String etag = PreferencesManager.getLastEtag();
        // The second fetch sends the saved ETag as If-None-Match; the host answers 304, so the
        // saved text and the applied version both stay remote-2.
        Ninja.forceUpdateMatrix();
        Harness.awaitTasks();
        assertEquals(2, host.gets().size());
        TrackingHost.Get refetch = host.gets().get(1);
        assertEquals(etag, refetch.ifNoneMatch);
        assertEquals(304, refetch.status);
        assertEquals(REMOTE, PreferencesManager.getDefaultMapping());
        assertEquals("remote-2", ConfigurationManager.getInstance().getMatrixVersion());
    }

    @Test
    public void initSetsTheAlarmWhoseReceiverRefreshesWhenDue() throws Exception {
        TrackingHost host = Harness.host(folder.getRoot(), REMOTE);
        // Turns the template's update_hours of 24 into 6, so the alarm interval must be 6 ×
        // 3,600,000 = 21,600,000 ms.
        Harness.saveMatrix(Harness.matrix("saved-3", "", "").replace("\"update_hours\":24", "\"update_hours\":6"));

        Harness.init();
        AlarmManager alarms = (AlarmManager) Harness.context().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(6 * 3600000L, alarm.getIntervalMs());
        // The alarm's PendingIntent holds the intent it fires, and that intent must target
        // UpdateMatrixAlarmReceiver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(UpdateMatrixAlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // Firing right after init sends no request, because the last update is still recent.
        new UpdateMatrixAlarmReceiver().onReceive(Harness.context(), fired);
        Harness.awaitTasks();
        assertTrue("not due yet", host.gets().isEmpty());

        // Clearing the last-update time makes the refresh due, so the same broadcast now fetches
        // remote-2.
        PreferencesManager.clearLastUpdate();
        new UpdateMatrixAlarmReceiver().onReceive(Harness.context(), fired);
        awaitVersion("remote-2");
    }

    @Test
    public void aMissingRemoteMatrixIsReportedWithItsStatusAndTheLoadedOneStays() throws Exception {
        // This host serves no matrix, so init's fetch gets 404.
        TrackingHost host = Harness.host(folder.getRoot(), null);

        Harness.init();
        // The failed fetch leaves the bundled matrix applied.
        awaitVersion("bundled-1");
        assertEquals(404, host.gets().get(0).status);
        // The failure is tracked as a MAPPING error on the errors path, and its info carries the
        // status code.
        TrackingHost.Track error = Harness.await(host, "MAPPING", 1).get(0);
        assertEquals(Harness.ERRORS, error.path);
        assertTrue(error.fields.get("info"), error.fields.get("info").contains("Error Code: 404"));
    }

    @Test
    public void marketAndCountryOverridesPickTrackersParamsAndPath() throws Exception {
        // Overrides are keyed first by app package and then by country. Only the block for the
        // running app's package applies, and the country in use here is NN (HydraTest sees cC nn),
        // so DE's block is ignored. Country NN's tracker list F replaces the market's A, while H
        // from the base matrix stays. Params merge level by level: site becomes country, brand
        // stays tradus from the market, and the path comes from the market because NN sets none.
        String market = ",\"custom\":{\"com.norravia.tradus\":{\"trackers\":[\"A\"],"
                + "\"config\":{\"H\":{\"path\":\"market-path\",\"params\":{\"site\":\"market\",\"brand\":\"tradus\"}}},"
                + "\"custom\":{\"NN\":{\"trackers\":[\"F\"],\"config\":{\"H\":{\"params\":{\"site\":\"country\"}}}},"
                + "\"DE\":{\"trackers\":[\"M\"],\"config\":{\"H\":{\"path\":\"de-path\"}}}}},"
                + "\"com.other.app\":{\"trackers\":[\"T\"]}}";
        TrackingHost host = Harness.host(folder.getRoot(), null);
        Harness.saveMatrix(Harness.matrix("custom-1", "", market));

        Harness.init();
        List<String> trackers = ConfigurationManager.getInstance().getAvailableTrackers();
        assertTrue(trackers.contains("F"));
        assertFalse(trackers.contains("A"));
        assertFalse(trackers.contains("M"));
        assertTrue(trackers.contains("H"));

        Ninja.trackEvent("listing");
        Ninja.flush();
        TrackingHost.Track track = Harness.await(host, "listing", 1).get(0);
        // The market path is placed after /h/v2/.
        assertEquals("/h/v2/market-path", track.path);
        assertEquals("country", track.fields.get("site"));
        assertEquals("tradus", track.fields.get("brand"));
    }

    @Test
    public void theMapRenamesOrDropsEventsAndParamsForTheTracker() throws Exception {
        // Under V, trackEvent renames search to search_h for H and keeps kept as it is; trackPage
        // renames search only for A. Under N, query is renamed to q for H, and secret mapped to
        // false is dropped for H.
        String map = ",\"map\":{\"trackEvent\":{\"V\":{\"search\":{\"H\":\"search_h\"},\"kept\":{\"H\":\"kept\"}}},"
                + "\"trackPage\":{\"V\":{\"search\":{\"A\":\"search_page_a\"}}},"
                + "\"query\":{\"N\":{\"H\":\"q\"}},\"secret\":{\"N\":{\"H\":false}}}";
        TrackingHost host = Harness.host(folder.getRoot(), null);
        // q is a known parameter, so the renamed query goes top-level; page is not known and goes
        // into extra; secret is in neither.
        Harness.saveMatrix(Harness.matrix("map-1", ",\"knownParameters\":[\"eN\",\"tN\",\"q\"]", map));

        Harness.init();
        Ninja.trackEvent("search", new java.util.HashMap<>(Map.of("query", "tractor", "secret", "x", "page", "2")));
        Ninja.flush();
        Map<String, String> search = Harness.only(host, "search_h");
        assertEquals("tractor", search.get("q"));
        assertNull(search.get("secret"));
        assertTrue(search.get("extra").contains("\"page\":\"2\""));
        assertFalse(search.get("extra").contains("secret"));

        Harness.reset();
        // With byDefaultTrackEvent false, only events named in the map are sent, so kept arrives
        // and other does not.
        Harness.saveMatrix(Harness.matrix("map-2", ",\"byDefaultTrackEvent\":false", map));
        Harness.init();
        Ninja.trackEvent("other");
        Ninja.trackEvent("kept");
        Ninja.flush();
        Harness.only(host, "kept");
        assertTrue(Harness.named(host.tracks(), "other").isEmpty());
    }
}
