package io.flutter.plugin.common;

import java.util.Map;

/**
 * Stand-in for the Flutter engine's MethodCall (the engine can't be had here).
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument of a map of arguments; null when there are no arguments. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        // Flutter's MethodCall also reads JSONObject arguments; this stub throws.
        return (T) ((Map<String, Object>) arguments).get(key);
    }
}
