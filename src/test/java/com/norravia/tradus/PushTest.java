/*
 * Tests the app's Firebase messaging service: a data message that arrives while MainActivity is
 * not resumed becomes a posted notification with its own channel, picture and tap intent, while
 * one that arrives in the foreground, or that carries a notification part, is handed on to Flutter
 * as a broadcast instead. Each test sets the static MainActivity.resumed flag directly before a
 * message to choose the branch.
 */
package com.norravia.tradus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;
import com.norravia.flutterninja.flutterninja.Harness;

import io.flutter.plugins.firebasemessaging.FlutterFirebaseMessagingService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private NotificationManager manager;
    private TradusFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        // Clears the library's static state before the service is created.
        Harness.reset();
        context = Harness.context();
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        service = Robolectric.setupService(TradusFirebaseMessagingService.class);
        // An 8 by 8 PNG is written as tractor.png; missing.png is never written, which the failing
        // image test relies on.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(folder.getRoot(), "tractor.png").toPath(), png.toByteArray());
        // Serves the folder with no matrix, so the image URLs in the messages load the file
        // written here.
        Harness.host(folder.getRoot(), null);
    }

    /**
     * pairs must hold an even count, key then value, or the last read goes out of bounds.
     */
    private static RemoteMessage message(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /**
     * Finds a posted notification by its title extra and fails the test when none matches.
     */
    private StatusBarNotification posted(String title) {
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (title.equals(posted.getNotification().extras.getString(Notification.EXTRA_TITLE))) {
                return posted;
            }
        }
        throw new AssertionError("no notification titled " + title);
    }

    /**
     * Broadcasts sent from the application record what the service handed on to Flutter.
     */
    private List<Intent> toFlutter() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void backgroundDataMessagesBecomeNotificationsThatEachOpenTheirOwnData() {
        // false makes the service treat the app as in the background.
        MainActivity.resumed = false;
        service.onMessageReceived(message("title", "New offer", "body", "A tractor for you",
                "image", "https://matrix-config.example/tractor.png", "sound", "chime", "button", "See it", "offer", "42"));
        service.onMessageReceived(message("title", "Price drop", "body", "Cheaper now", "offer", "43"));

        // Both stay posted, so each message got its own notification id.
        assertEquals(2, manager.getActiveNotifications().length);
        StatusBarNotification first = posted("New offer");
        Notification offer = first.getNotification();
        assertEquals("A tractor for you", offer.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(offer.getLargeIcon());
        assertNotNull(offer.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("See it", offer.actions[0].title);
        // The channel id joins a fixed prefix with the sound's raw resource URI, so a message with
        // sound chime gets its own channel.
        String chime = "tradus_idandroid.resource://com.norravia.tradus/raw/chime";
        assertEquals(chime, offer.getChannelId());
        NotificationChannel channel = manager.getNotificationChannel(chime);
        assertEquals(context.getString(R.string.push_notifications), channel.getName());
        assertEquals(context.getColor(R.color.ic_notification_color), channel.getLightColor());

        Notification drop = posted("Price drop").getNotification();
        // Without an image the body is shown in the big text style.
        assertEquals("Cheaper now", drop.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertNotNull(manager.getNotificationChannel(drop.getChannelId()));
        // Without a sound the id takes a settings URI after the same prefix.
        assertTrue(drop.getChannelId().startsWith("tradus_idcontent://settings"));

        StatusBarNotification second = posted("Price drop");
        // The saved intents are read back through Robolectric to check that each tap carries its
        // own message data and notification id.
        Intent tapFirst = shadowOf(offer.contentIntent).getSavedIntent();
        Intent tapSecond = shadowOf(drop.contentIntent).getSavedIntent();
        assertEquals("42", tapFirst.getStringExtra("offer"));
        assertEquals(first.getId(), tapFirst.getIntExtra("NOTIFICATION_ID", -1));
        assertEquals("43", tapSecond.getStringExtra("offer"));
        assertEquals(second.getId(), tapSecond.getIntExtra("NOTIFICATION_ID", -1));
        assertEquals(MainActivity.class.getName(), tapSecond.getComponent().getClassName());

        // Opening MainActivity from the second tap cancels only that notification; the first stays
        // posted and nothing reaches Flutter.
        Robolectric.buildActivity(MainActivity.class, tapSecond).setup();
        assertEquals(1, manager.getActiveNotifications().length);
        assertNotNull(posted("New offer"));
        assertTrue(toFlutter().isEmpty());
    }

    @Test
    public void anImageThatFailsLeavesATextNotification() {
        MainActivity.resumed = false;
        // missing.png was never written, so loading the image fails.
        service.onMessageReceived(message("title", "Offer", "body", "Text only",
                "image", "https://matrix-config.example/missing.png"));

        Notification notification = posted("Offer").getNotification();
        // A failed image drops both the large icon and the picture but still posts the text.
        assertNull(notification.getLargeIcon());
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("Text only", notification.extras.getString(Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void foregroundAndNotificationMessagesGoOnToFlutter() {
        // true sends the message to Flutter even though it holds only data.
        MainActivity.resumed = true;
        service.onMessageReceived(message("title", "Hello", "offer", "7"));
        MainActivity.resumed = false;
        // gcm.n.e set to 1 marks a notification message, which the service hands on even in the
        // background.
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "Shown by the system", "offer", "8"));

        // Neither path posts a notification of its own.
        assertEquals(0, manager.getActiveNotifications().length);
        List<Intent> handedOn = toFlutter();
        assertEquals(2, handedOn.size());
        // The broadcasts carry each RemoteMessage under the Flutter plugin's extra key, in the
        // order the messages arrived.
        RemoteMessage first = handedOn.get(0).getParcelableExtra(FlutterFirebaseMessagingService.EXTRA_REMOTE_MESSAGE);
        assertEquals(FlutterFirebaseMessagingService.ACTION_REMOTE_MESSAGE, handedOn.get(0).getAction());
        assertEquals("7", first.getData().get("offer"));
        RemoteMessage second = handedOn.get(1).getParcelableExtra(FlutterFirebaseMessagingService.EXTRA_REMOTE_MESSAGE);
        assertEquals("Shown by the system", second.getNotification().getTitle());
    }
}
