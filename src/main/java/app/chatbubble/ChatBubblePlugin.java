/*
 * Exposes one method, getPlatformVersion, to Dart over the flutter_chat_bubble channel. Attaching
 * to an engine registers a handler on that engine's Dart executor, and the handler answers with
 * the Android release string.
 */
package app.chatbubble;

import android.os.Build;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

/** Flutter Chat Bubble plugin. */
public final class ChatBubblePlugin implements FlutterPlugin, MethodCallHandler {
    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        MethodChannel channel = new MethodChannel(
                flutterPluginBinding
                        .getFlutterEngine()
                        .getDartExecutor(),
                "flutter_chat_bubble");
        // The handler is a fresh instance rather than this one; the class keeps no fields, so both
        // behave the same.
        channel.setMethodCallHandler(new ChatBubblePlugin());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        if ("getPlatformVersion".equals(call.method)) {
            // On a device running Android 13 this answers "Android 13"; every other method name
            // gets notImplemented.
            result.success("Android " + Build.VERSION.RELEASE);
        } else {
            result.notImplemented();
        }
    }
}
