package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter engine's v1 plugin registry (the engine can't be had here).
 */
public interface PluginRegistry {
    interface Registrar {
        BinaryMessenger messenger();
    }
}
