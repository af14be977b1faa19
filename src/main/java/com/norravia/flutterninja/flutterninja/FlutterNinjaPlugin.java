/*
 * Bridges Dart calls on the flutter_ninja channel to the static Ninja API. registerWith attaches a
 * new handler to the registrar's messenger. onMethodCall reads name and params for every call,
 * then dispatches by method name to init, event and view tracking, flushing, debug mode, or reads
 * of tracker and session identifiers. Initialization hands Ninja a config whose context comes from
 * NinjaApplication, which stays null unless that class's onCreate has run.
 */
package com.norravia.flutterninja.flutterninja;

import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.solrarel.clm.clm_android_ninja_base.ClientConfig;
import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.hydra.UserIdentifiers;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.HashMap;
import java.util.Map;

/**
 * FlutterNinjaPlugin
 */
public class FlutterNinjaPlugin implements MethodCallHandler {

    private void enableDebug() {
        Ninja.setDebug(true);
    }

    private void flush() {
        Log.i("Flush", "Flush");
        Ninja.flush();
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_ninja");
        channel.setMethodCallHandler(new FlutterNinjaPlugin());
    }

    /**
     * Builds a new config on each call and calls init before start. initializeDev and
     * initializeProd both land here, so they behave alike and both use the config's fixed
     * environment.
     */
    private void initialize() {
        final ClientConfig appConfig = new NinjaClientConfig();
        Log.d("NinjaClientConfig", "initialize");
        Ninja.init(appConfig);
        Ninja.start();
    }

    @SuppressWarnings("unchecked")
    private Pair<String, Map<String, Object>> parseTrackingArgs(MethodCall call) {
        String name = call.argument("name");
        Map<String, Object> params = call.argument("params");
        return Pair.create(name, params);
    }

    private void trackEvent(String name, Map<String, Object> params) {
        Map<String, Object> payload;

        // A null params map becomes an empty map, so Ninja always receives a non-null payload; a
        // non-null map is passed on as it came from the call.
        if (params != null) {
            payload = params;
        } else {
            payload = new HashMap<String, Object>();
        }

        Ninja.trackEvent(name, payload);
    }

    private void trackPageView(String name, Map<String, Object> params) {
        Map<String, Object> payload;

        // Logs the tracker list on every page view; the payload rule below matches trackEvent.
        Log.i("TRACKERS", Ninja.getTrackers().toString());

        if (params != null) {
            payload = params;
        } else {
            payload = new HashMap<String, Object>();
        }

        Ninja.trackView(name, payload);
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        Pair<String, Map<String, Object>> args = parseTrackingArgs(call);
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("initializeDev") || call.method.equals("initializeProd")) {
            // Initialize, track, flush and enableDebug answer success with no value once their
            // work is done, so the Dart futures complete.
            initialize();
            result.success(null);
        } else if (call.method.equals("trackEvent")) {
            trackEvent(args.first, args.second);
            result.success(null);
        } else if (call.method.equals("trackPageView")) {
            trackPageView(args.first, args.second);
            result.success(null);
        } else if (call.method.equals("flush")) {
            flush();
            result.success(null);
        } else if (call.method.equals("enableDebug")) {
            enableDebug();
            result.success(null);
        } else if (call.method.equals("getTrackerIdentities")) {
            // Identity and session values go back to Dart exactly as Ninja and UserIdentifiers
            // return them, with no conversion here.
            result.success(Ninja.getTrackerIdentities());
        } else if (call.method.equals("session")) {
            // A new UserIdentifiers is built on each session or sessionLong call; nothing is
            // cached between calls.
            UserIdentifiers userIdentifiers = new UserIdentifiers();
            result.success(userIdentifiers.getSession());
        } else if (call.method.equals("sessionLong")) {
            UserIdentifiers userIdentifiers = new UserIdentifiers();
            result.success(userIdentifiers.getSessionLong());
        } else {
            result.notImplemented();
        }
    }
}
