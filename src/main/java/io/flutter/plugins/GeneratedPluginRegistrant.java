/*
 * Adds the chat bubble plugin to the engine's plugin registry and hands the Ninja plugin a lambda
 * that returns the engine's Dart executor.
 */
package io.flutter.plugins;

import app.chatbubble.ChatBubblePlugin;
import com.norravia.flutterninja.flutterninja.FlutterNinjaPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plugins with the engine.
 */
public final class GeneratedPluginRegistrant {
    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new ChatBubblePlugin());
        FlutterNinjaPlugin.registerWith(() -> flutterEngine.getDartExecutor());
    }
}
