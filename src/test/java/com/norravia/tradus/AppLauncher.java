/*
 * Has no assertions, so it passes whatever is sent; its use is the printed log, in which each
 * channel reply appears in call order, followed by every GET and POST the local tracking host
 * recorded.
 */
package com.norravia.tradus;

import com.norravia.flutterninja.flutterninja.Harness;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.TrackingHost;

/**
 * Starts the app (not part of the test run; see the README): the tracking host stand-in serving
 * stubs/www, MainActivity from the manifest, then the Dart side's calls, printing each reply and
 * what the host received.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static void say(String call, DartExecutor.Reply reply) {
        System.out.println("[dart] " + call + " -> " + reply);
    }

    @Test
    public void launch() throws Exception {
        TrackingHost host = TrackingHost.start(new File("stubs/www"));
        // setup() runs the activity through create, start and resume, so the application and its
        // channels exist before any call below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("[app] " + activity.getClass().getName() + " opened, resumed=" + MainActivity.resumed);
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();

        say("flutter_chat_bubble getPlatformVersion", dart.invokeMethod("flutter_chat_bubble", "getPlatformVersion", null));
        // Comes first so Ninja has its trackers before the event, flush and identity calls that
        // follow.
        say("flutter_ninja initializeProd", dart.invokeMethod("flutter_ninja", "initializeProd", null));
        Thread.sleep(1000); // see Harness.init
        Map<String, Object> params = new HashMap<>();
        params.put("adId", "1234");
        params.put("category", "tractors");
        Map<String, Object> event = new HashMap<>();
        event.put("name", "ad_view");
        event.put("params", params);
        say("flutter_ninja trackEvent ad_view " + params, dart.invokeMethod("flutter_ninja", "trackEvent", event));
        say("flutter_ninja flush", dart.invokeMethod("flutter_ninja", "flush", null));
        say("flutter_ninja getTrackerIdentities", dart.invokeMethod("flutter_ninja", "getTrackerIdentities", null));

        // The host's lists are read only after the serial executor drains, so sends and matrix
        // fetches queued by the calls above are included.
        Harness.awaitTasks();
        for (TrackingHost.Get get : host.gets()) {
            System.out.println("[host] GET " + get.path + " -> " + get.status);
        }
        for (TrackingHost.Track track : host.tracks()) {
            System.out.println("[host] POST " + track.path + " (User-Agent " + track.userAgent + ") " + track.fields);
        }
        TrackingHost.stop();
    }
}
