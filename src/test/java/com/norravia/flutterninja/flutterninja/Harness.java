package com.norravia.flutterninja.flutterninja;

import android.content.Context;
import android.os.AsyncTask;

import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationManager;
import com.solrarel.clm.clm_android_ninja_base.config.ConfigurationMatrixManager;
import com.solrarel.clm.clm_android_ninja_base.data.network.requests.BaseAsyncRequest;
import com.solrarel.clm.clm_android_ninja_base.mappers.MappingManager;
import com.solrarel.clm.clm_android_ninja_base.network.BasePostAsyncTask;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import standin.TrackingHost;

/**
 * Test support: clears the library's static state between tests, serves a matrix from the
 * tracking host stand-in, and starts Ninja the way the app's plugin does.
 */
public final class Harness {
    /**
     * host() writes the remote matrix under this name in the served folder.
     */
    public static final String MATRIX_FILE = "config-verticals-heavy-machinery-android.json";
    /**
     * EVENTS and ERRORS are "/h/v2/" plus the path and error_path that matrix() writes. Change
     * them together.
     */
    public static final String EVENTS = "/h/v2/v-tradus-android";
    public static final String ERRORS = "/h/v2/v-tradus-android-errors";

    private Harness() {
    }

    /** Clears what the library keeps in static fields, as a fresh process would have it. */
    public static void reset() throws Exception {
        // Tests share one JVM and its statics. The EXECUTING flags below guard one send at a time
        // and must start false.
        Ninja.removeTrackers();
        set(Ninja.class, "hydra", null);
        set(Ninja.class, "clientConfig", null);
        set(Ninja.class, "countryProvider", null);
        set(ConfigurationMatrixManager.class, "instance", null);
        set(MappingManager.class, "instance", null);
        set(PreferencesManager.class, "contextInitialized", false);
        set(BasePostAsyncTask.class, "EXECUTING", false);
        set(BaseAsyncRequest.class, "EXECUTING", false);
        ConfigurationManager.setInstance(null);
        Logger.debug = false;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed for private fields. The null receiver works because every field set here is
        // static.
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in host serving folder, with matrix as the remote matrix when not null. */
    public static TrackingHost host(File folder, String matrix) throws Exception {
        if (matrix != null) {
            Files.write(new File(folder, MATRIX_FILE).toPath(), matrix.getBytes(StandardCharsets.UTF_8));
        }
        return TrackingHost.start(folder);
    }

    /** Stores matrix as the one saved by an earlier start, not yet due for an update. */
    public static void saveMatrix(String matrix) {
        // Preferences need a context before anything can be saved.
        PreferencesManager.setContext(context());
        PreferencesManager.saveMapping(matrix);
        PreferencesManager.setLastUpdate();
    }

    /**
     * Ninja.init and Ninja.start with the app's own client configuration, then a pause for the
     * periodic send that init starts: its first run, meant to go at once, could otherwise hold
     * the one send at a time that a test's first track needs.
     */
    public static void init() throws InterruptedException {
        Ninja.init(new NinjaClientConfig());
        Ninja.start();
        Thread.sleep(1000);
    }

    /**
     * A matrix whose Hydra config object has the events and error streams, the session fields as
     * known params unless hydra gives its own, and hydra's members; rest follows "config".
     */
    public static String matrix(String version, String hydra, String rest) {
        // Added only when hydra has none, so knownParameters never appears twice in the object.
        String known = hydra.contains("knownParameters") ? "" : ",\"knownParameters\":[\"eN\",\"tN\",\"s\",\"c\",\"sl\",\"cl\",\"t\"]";
        // hydra and rest are spliced in raw, so each must be empty or begin with a comma. For
        // example, matrix("2", ",\"x\":1", "") ends ...,"knownParameters":[...],"x":1}}}.
        return "{\"version\":\"" + version + "\",\"update_hours\":24,\"trackers\":[\"H\"],"
                + "\"config\":{\"H\":{\"path\":\"v-tradus-android\",\"error_path\":\"v-tradus-android-errors\""
                + known + hydra + "}}" + rest + "}";
    }

    /** Waits for the library's tasks run so far (sends, matrix fetches), which run one after another. */
    public static void awaitTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks in order, so this marker runs only after every task queued
        // before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The 15 s limit turns a stuck task into a failure instead of a hung test.
        if (!done.await(15, TimeUnit.SECONDS)) {
            throw new AssertionError("tasks still running");
        }
    }

    /** The host's tracks named name, once there are at least count of them (10 s at most). */
    public static List<TrackingHost.Track> await(TrackingHost host, String name, int count) throws InterruptedException {
        // Polls every 50 ms against a wall-clock deadline. More matching tracks than count also
        // passes.
        long end = System.currentTimeMillis() + 10000;
        while (named(host.tracks(), name).size() < count) {
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("host did not receive " + name + ", it has " + host.tracks());
            }
            Thread.sleep(50);
        }
        return named(host.tracks(), name);
    }

    public static List<TrackingHost.Track> named(List<TrackingHost.Track> tracks, String name) {
        // Matches on the "eN" field; a track without it never matches.
        return tracks.stream().filter(t -> name.equals(t.fields.get("eN"))).collect(Collectors.toList());
    }

    public static Map<String, String> only(TrackingHost host, String name) throws InterruptedException {
        // Returns the first matching track's fields, waiting and failing as await does.
        return await(host, name, 1).get(0).fields;
    }
}
