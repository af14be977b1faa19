package io.flutter.plugins.firebasemessaging;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Stand-in for the firebase_messaging Flutter plugin's service (the plugin can't be had here): a
 * received message goes on toward Flutter as an in-app broadcast that carries it.
 */
public class FlutterFirebaseMessagingService extends FirebaseMessagingService {
    public static final String ACTION_REMOTE_MESSAGE = "io.flutter.plugins.firebasemessaging.NOTIFICATION";
    public static final String EXTRA_REMOTE_MESSAGE = "notification";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Intent intent = new Intent(ACTION_REMOTE_MESSAGE);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_REMOTE_MESSAGE, message);
        // Unlike the plugin, this does not use LocalBroadcastManager.
        sendBroadcast(intent);
    }
}
