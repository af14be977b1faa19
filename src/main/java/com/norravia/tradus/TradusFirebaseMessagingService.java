/*
 * Handles incoming push messages. Notification messages, and data messages that arrive while
 * MainActivity is resumed, go on to the Flutter messaging plugin. Data messages that arrive while
 * the activity is not resumed become a system notification built here. showNotification reads
 * title, body, image, sound and button from the data map, wires a tap back to MainActivity with
 * all data as extras, optionally downloads a picture, and posts the result under a channel keyed
 * by its sound. The notificationManager field is set in showNotification just before ensureChannel
 * reads it.
 */
package com.norravia.tradus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;

import io.flutter.plugins.firebasemessaging.FlutterFirebaseMessagingService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

public class TradusFirebaseMessagingService extends FlutterFirebaseMessagingService {

    /**
     * Created on the first data message this instance handles; the receive event is logged only at
     * that moment, not for later messages.
     */
    private FirebaseAnalytics analytics;
    private NotificationManager notificationManager;

    /**
     * Returns null on any failure, including bad URLs, network errors and undecodable data;
     * callers must check. The stream is closed and the connection released either way.
     */
    private Bitmap downloadBitmap(String url) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // Try-with-resources closes the stream first, and only then does the finally block
            // disconnect the connection.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void ensureChannel(Uri sound) {
        // The id joins a fixed prefix and the sound URI and matches the channel id the builder
        // uses, so each distinct sound gets its own channel. A channel's sound cannot change after
        // creation, so one shared channel could not serve several sounds.
        NotificationChannel channel = new NotificationChannel(
                "tradus_id" + sound.toString(),
                getString(R.string.push_notifications),
                NotificationManager.IMPORTANCE_HIGH
        );
        channel.enableLights(true);
        channel.setLightColor(getResources().getColor(R.color.ic_notification_color));
        channel.enableVibration(true);
        channel.setSound(sound, new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
        );
        // The field is still null if this runs before showNotification assigns it, and then no
        // channel is created.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void showNotification(RemoteMessage message) {
        String title = message.getData().get("title");
        String body = message.getData().get("body");
        String image = message.getData().get("image");
        String sound = message.getData().get("sound");
        String button = message.getData().get("button");
        // A random id in 0 to 59999 serves as the notification id, the PendingIntent request code
        // and the NOTIFICATION_ID extra; two notifications that draw the same value replace each
        // other.
        int id = new Random().nextInt(60000);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Every data entry is copied into the launch intent, so the app can read the payload when
        // the notification is tapped.
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            notificationIntent.putExtra(entry.getKey(), entry.getValue());
        }
        notificationIntent.putExtra("NOTIFICATION_ID", id);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent with its own extras; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            if (sound != null) {
                soundUri = Uri.parse(
                        ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                        getApplicationContext().getPackageName() + "/raw/" +
                        sound
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "tradus_id" + soundUri.toString())
                .setSmallIcon(R.drawable.ic_stat_notification_icon_white)
                .setColor(getResources().getColor(R.color.ic_notification_color))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent);
        // IMAGE
        try {
            // The download runs on the current thread and holds it until it ends or fails. On
            // success the picture style replaces the big-text style, and bigLargeIcon(null) hides
            // the large icon in the expanded view.
            if (image != null && image.length() >= 1) {
                Bitmap bitmap = downloadBitmap(image);
                if (bitmap != null) {
                    builder.setLargeIcon(bitmap);
                    builder.setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(body).bigPicture(bitmap).bigLargeIcon(null));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // BUTTON
        if (button != null && button.length() > 0) {
            // The button reuses the PendingIntent of a tap on the notification body, so both open
            // MainActivity with the same extras.
            builder.addAction(
                    new NotificationCompat.Action.Builder(
                            R.drawable.ic_stat_notification_icon_white, button, pendingIntent
                    ).build()
            );
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Channels exist only from Android 8.0 (API 26); below that the builder's sound and
            // priority apply directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ensureChannel(soundUri);
            }
            notificationManager.notify(id, builder.build());
        }
    }

    public TradusFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        if (message.getNotification() == null) {
            try {
                if (analytics == null) {
                    analytics = FirebaseAnalytics.getInstance(getApplicationContext());
                    analytics.logEvent("data_notification_receive", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!MainActivity.resumed) {
                showNotification(message);
                return;
            }
        }
        super.onMessageReceived(message);
    }
}
