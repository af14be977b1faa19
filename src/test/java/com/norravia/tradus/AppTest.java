/*
 * Robolectric tests of the app shell: opening MainActivity from an intent, the chat bubble
 * channel, and each Ninja channel method called from the Dart side against the local tracking
 * host. Each test starts from Harness.reset, because the library keeps its state in static fields
 * that would otherwise carry over between tests run in the same process.
 */
package com.norravia.tradus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.norravia.flutterninja.flutterninja.Harness;
import com.norravia.flutterninja.flutterninja.NinjaApplication;
import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.TrackingHost;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Gives each test its own folder for the host to serve.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    private static DartExecutor dart(ActivityController<MainActivity> controller) {
        return controller.get().getFlutterEngine().getDartExecutor();
    }

    @Test
    public void startRegistersBothChannelsClearsTheNotificationAndFollowsTheForeground() {
        Context context = Harness.context();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications are posted so the test can show that only the one named in the intent,
        // id 7, is cancelled while 8 stays.
        manager.notify(7, new Notification());
        manager.notify(8, new Notification());

        Intent intent = new Intent(context, MainActivity.class).putExtra("NOTIFICATION_ID", 7);
        // setup() drives the activity through create, start and resume before any assertion runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();

        assertTrue(context instanceof NinjaApplication);
        assertEquals(context, NinjaApplication.getAppContext());
        assertTrue(dart(controller).hasHandler("flutter_chat_bubble"));
        assertTrue(dart(controller).hasHandler("flutter_ninja"));
        assertNull(shadowOf(manager).getNotification(7));
        assertNotNull(shadowOf(manager).getNotification(8));

        // MainActivity.resumed is a static flag that follows resume and pause; stopping after a
        // pause keeps it false.
        assertTrue(MainActivity.resumed);
        controller.pause();
        assertFalse(MainActivity.resumed);
        controller.resume();
        assertTrue(MainActivity.resumed);
        controller.pause().stop();
        assertFalse(MainActivity.resumed);
    }

    @Test
    public void chatBubbleAnswersTheVersionAndNothingElse() {
        DartExecutor dart = dart(Robolectric.buildActivity(MainActivity.class).setup());

        assertEquals("Android " + Build.VERSION.RELEASE, dart.invokeMethod("flutter_chat_bubble", "getPlatformVersion", null).value);
        // A method the plugin does not handle is answered as not implemented rather than failing.
        assertTrue(dart.invokeMethod("flutter_chat_bubble", "getBatteryLevel", null).notImplemented);
    }

    @Test
    public void eachNinjaMethodReachesNinjaAndAnswers() throws Exception {
        // With a null matrix no matrix file is written, so the folder stays empty.
        TrackingHost host = Harness.host(folder.getRoot(), null);
        DartExecutor dart = dart(Robolectric.buildActivity(MainActivity.class).setup());

        DartExecutor.Reply init = dart.invokeMethod("flutter_ninja", "initializeProd", null);
        assertTrue(init.answered);
        // The tracker map already holds H when the init reply comes back.
        assertTrue(Ninja.getTrackers().containsKey("H"));
        Thread.sleep(1000); // see Harness.init
        assertTrue(dart.invokeMethod("flutter_ninja", "enableDebug", null).answered);
        assertTrue(Logger.debug);

        Map<String, Object> args = new HashMap<>();
        args.put("name", "search");
        // Wrapped in a HashMap, as Map.of returns an immutable map.
        args.put("params", new HashMap<>(Map.of("query", "tractor")));
        assertTrue(dart.invokeMethod("flutter_ninja", "trackEvent", args).answered);
        args.put("name", "home");
        // A page view is tracked with a null params map.
        args.put("params", null);
        assertTrue(dart.invokeMethod("flutter_ninja", "trackPageView", args).answered);
        assertTrue(dart.invokeMethod("flutter_ninja", "flush", null).answered);
        // The host's tN field is e for the event and p for the page view, showing each call took
        // its own path through Ninja.
        assertEquals("e", Harness.only(host, "search").get("tN"));
        assertEquals("p", Harness.only(host, "home").get("tN"));
        // Checks that no log line holds a send's JSON body, even with debug logging turned on
        // above.
        assertTrue("a request body reached the log", ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("\"tracks\"")));

        Object identities = dart.invokeMethod("flutter_ninja", "getTrackerIdentities", null).value;
        Object sessionLong = dart.invokeMethod("flutter_ninja", "sessionLong", null).value;
        // The identities map has exactly one entry, keyed HydraTracker, whose value equals the
        // long session id.
        assertEquals(Map.of("HydraTracker", sessionLong), identities);
        assertNotNull(dart.invokeMethod("flutter_ninja", "session", null).value);
        assertEquals("Android " + Build.VERSION.RELEASE, dart.invokeMethod("flutter_ninja", "getPlatformVersion", null).value);
        assertTrue(dart.invokeMethod("flutter_ninja", "logout", null).notImplemented);
        // Waits for queued sends so none is still running when the next test resets the static
        // state.
        Harness.awaitTasks();
    }
}
