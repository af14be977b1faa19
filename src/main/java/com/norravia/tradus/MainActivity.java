/*
 * Hosts the Flutter UI and keeps a static flag saying whether it is in the foreground; the
 * messaging service reads that flag to decide whether to draw a notification itself. Each time the
 * engine is configured or the activity resumes, it clears the notification whose id came in the
 * launch intent.
 */
package com.norravia.tradus;

import android.app.NotificationManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {

    /**
     * Set true in configureFlutterEngine and onResume, and false in onPause, onStop and onDestroy.
     * Because it is static, it reflects whichever activity instance changed it last.
     */
    public static boolean resumed;

    private void cancelNotificationFromIntent() {
        // -1 marks a missing extra; ids from the messaging service lie in 0 to 59999, so they
        // never equal it.
        int notificationId = getIntent().getIntExtra("NOTIFICATION_ID", -1);
        if (notificationId != -1) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        cancelNotificationFromIntent();
        resumed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        cancelNotificationFromIntent();
        resumed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }
}
