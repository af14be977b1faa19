package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter engine's BinaryMessenger (the engine can't be had here): channel calls
 * are handed over as method calls rather than encoded bytes.
 */
public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
