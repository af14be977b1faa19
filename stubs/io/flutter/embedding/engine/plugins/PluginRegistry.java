package io.flutter.embedding.engine.plugins;

/**
 * Stand-in for the Flutter engine's plugin registry (the engine can't be had here).
 */
public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
