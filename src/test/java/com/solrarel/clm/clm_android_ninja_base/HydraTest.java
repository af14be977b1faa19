/*
 * Robolectric tests of how HydraTracker tracks reach the local TrackingHost. Each test saves a
 * matrix carrying a tracker-config fragment, starts the library through Harness, drives Ninja's
 * tracking calls and then reads the requests the host recorded. The tests cover batching, the
 * split between top-level fields and extra, the separate error stream, cookies, offline queueing
 * and what a failed send does to the queue. setUp resets Harness and starts a new host in the
 * test's temporary folder, so one test's queue, preferences and host records do not reach the
 * next.
 */
package com.solrarel.clm.clm_android_ninja_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norravia.flutterninja.flutterninja.Harness;
import com.solrarel.clm.clm_android_ninja_base.database.TracksDB;
import com.solrarel.clm.clm_android_ninja_base.listener.NinjaEvent;
import com.solrarel.clm.clm_android_ninja_base.network.BaseAsyncDBClient;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TrackingHost;

@RunWith(RobolectricTestRunner.class)
public class HydraTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reassigned in setUp and again at the end of the timeout test, because that test stops the
     * running host.
     */
    private TrackingHost host;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        // With null the host has no remote matrix to serve, so a matrix fetch gets 404, as
        // MatrixTest's missing-matrix test shows.
        host = Harness.host(folder.getRoot(), null);
    }

    /**
     * Saves a matrix of version queue-1 holding the given fragment before init, so init runs
     * HydraTracker with that config; an empty fragment keeps the matrix's defaults.
     */
    private void start(String hydra) throws InterruptedException {
        Harness.saveMatrix(Harness.matrix("queue-1", hydra, ""));
        Harness.init();
    }

    /**
     * Counts rows still in the local tracks database. It opens a new TracksDB on each call and
     * closes it in finally, so the count can be taken more than once per test.
     */
    private static long queued() {
        TracksDB db = new TracksDB(Harness.context());
        try {
            return db.size();
        } finally {
            db.close();
        }
    }

    @Test
    public void eventsAndViewsArePostedAsBatchesWithKnownParamsOnTopAndTheRestInExtra() throws Exception {
        // knownParameters picks the keys sent as top-level fields, and every other key goes into
        // the extra JSON; params adds site to every track.
        start(",\"knownParameters\":[\"eN\",\"tN\",\"s\",\"sl\",\"c\",\"cl\",\"t\",\"adId\"],"
                + "\"params\":{\"site\":\"tradus\"}");
        Ninja.trackEvent("reply", new HashMap<>(Map.of("adId", "42", "message", "hello")));
        Ninja.trackView("listing", new HashMap<>(Map.of("page", "3")));
        Ninja.flush();

        TrackingHost.Track reply = Harness.await(host, "reply", 1).get(0);
        assertEquals(Harness.EVENTS, reply.path);
        assertEquals("35 -", reply.userAgent.trim());
        Map<String, String> fields = reply.fields;
        // tN is e for an event here and p for a view further down.
        assertEquals("e", fields.get("tN"));
        assertEquals("42", fields.get("adId"));
        assertEquals("tradus", fields.get("site"));
        assertEquals("nn", fields.get("cC"));
        assertEquals("queue-1", fields.get("mv"));
        assertFalse(fields.get("s").isEmpty());
        // sl must equal the identity that Ninja reports for HydraTracker.
        assertEquals(fields.get("sl"), Ninja.getTrackerIdentities().get("HydraTracker"));
        // message is not in knownParameters, so it is absent at the top level and found only
        // inside extra.
        assertNull(fields.get("message"));
        assertEquals("hello", new JSONObject(fields.get("extra")).getString("message"));
        // rT is set only for triggered events, and this matrix lists none.
        assertNull(fields.get("rT"));

        Map<String, String> listing = Harness.only(host, "listing");
        assertEquals("p", listing.get("tN"));
        assertEquals("3", new JSONObject(listing.get("extra")).getString("page"));
    }

    @Test
    public void eachTrackGoesAtOnceToItsOwnStreamAndTriggeringEventsCarryRealTime() throws Exception {
        // No flush is called in this test: payment_completed is listed as triggering, and every
        // track still reaches the host.
        start(",\"triggeredEvents\":[\"payment_completed\"]");
        Ninja.trackEvent("payment_completed");
        // Arguments are the info, the method, the error name the host records it under (PAYMENT),
        // and the tracker.
        Ninja.trackError("boom", "Checkout:pay", "PAYMENT", "HydraTracker");
        Ninja.trackView("listing");

        TrackingHost.Track event = Harness.await(host, "payment_completed", 1).get(0);
        assertEquals(Harness.EVENTS, event.path);
        // A triggering event carries rT=1.
        assertEquals("1", event.fields.get("rT"));
        TrackingHost.Track error = Harness.await(host, "PAYMENT", 1).get(0);
        // Errors go to the separate ERRORS path, while views and events share EVENTS.
        assertEquals(Harness.ERRORS, error.path);
        assertEquals("Checkout:pay", error.fields.get("method"));
        assertEquals("boom", error.fields.get("info"));
        assertEquals("HydraTracker", error.fields.get("tracker"));
        assertEquals(Harness.EVENTS, Harness.await(host, "listing", 1).get(0).path);
    }

    @Test
    public void theBaseClientPostsEachTrackAtOnceToItsUrl() throws Exception {
        NinjaEvent event = new NinjaEvent();
        event.setEventName("base_tap");
        // Posts directly through BaseAsyncDBClient, with no Ninja or matrix involved; the host
        // records only the URL's path.
        new BaseAsyncDBClient(Harness.context(), "https://tracking.example/h/v2/base-stream", 60000).track("base_tap", event);
        assertEquals("/h/v2/base-stream", Harness.await(host, "base_tap", 1).get(0).path);
    }

    @Test
    public void theHostsCookieComesBackOnTheNextBatch() throws Exception {
        start("");
        Ninja.trackEvent("first");
        Ninja.flush();
        // The first batch carries no cookie; the host's reply sets one, and the second batch sends
        // it back as onap=….
        assertNull(Harness.await(host, "first", 1).get(0).cookie);

        Ninja.trackEvent("second");
        Ninja.flush();
        assertTrue(Harness.await(host, "second", 1).get(0).cookie.startsWith("onap="));
    }

    @Test
    public void offlineTracksStayQueuedAndOnceOnlineAFlushSendsThemAll() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) Harness.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept before going offline, so it can be restored later in the
        // test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        start("");
        // A null active network makes the library treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Ninja.trackEvent("one");
        Ninja.trackView("two");
        // Waits for the background writes, so both rows are in the database before counting.
        Harness.awaitTasks();
        assertEquals(2, queued());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once the network is restored, a single flush sends both queued tracks.
        Ninja.flush();
        Harness.await(host, "one", 1);
        Harness.await(host, "two", 1);
    }

    @Test
    public void aReadTimeOutDropsTheBatchAndOtherFailuresKeepIt() throws Exception {
        start("");
        // With the host stopped the connection is refused, and the batch must stay queued (one
        // row).
        TrackingHost.stop();
        try {
            Ninja.trackEvent("refused");
            Ninja.flush();
            Harness.awaitTasks();
            assertEquals(1, queued());

            // A listener on the host's port that accepts connections but never answers, so the
            // client's read times out.
            try (ServerSocket silent = new ServerSocket()) {
                // Reuse is set so the bind succeeds on the port the stopped host has just
                // released.
                silent.setReuseAddress(true);
                silent.bind(new InetSocketAddress("127.0.0.1", TrackingHost.PORT));
                Ninja.flush();
                // The accepted socket stays open until the tasks end, so the client waits on a
                // live but silent connection.
                try (Socket held = silent.accept()) {
                    Harness.awaitTasks();
                    // A read timeout drops the batch, unlike the refused connection above.
                    assertEquals(0, queued());
                }
            }
        } finally {
            // Runs in finally so a host is serving on the port again whether the test passes or
            // fails.
            host = Harness.host(folder.getRoot(), null);
        }
    }
}
