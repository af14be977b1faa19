package com.solrarel.clm.clm_android_ninja_base.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.solrarel.clm.clm_android_ninja_base.utils.Logger;

/**
 * Class that contains SDK alarms configured with {@link PendingIntent} and {@link AlarmManager}
 *
 */
public class NinjaAlarmsManager {

    /**
     * Checks if Matrix Update Alarm is set
     * @param context application context
     * @return true if set, false otherwise
     */
    public static boolean isAlarmSet(Context context) {
        // FLAG_NO_CREATE returns null instead of creating an intent, so this only reports whether
        // a matching alarm intent already exists.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, UpdateMatrixAlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Sets the Matrix Update {@link PendingIntent} and {@link AlarmManager}
     *
     * @param context application context
     * @param updateHours hours between matrix updates
     */
    public static void setMatrixUpdateAlarm(Context context, int updateHours) {
        if (context != null && !isAlarmSet(context)) {
            Logger.d("NinjaAlarmsManager","Setting alarm to update matrix at the next: " + updateHours + " hours");
            // Widened to long before multiplying; for example, 24 hours gives 86,400,000 ms with
            // no int overflow.
            long repeatInterval = (long) updateHours * 60L * 60L * 1000L;

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Request code 0 and the same receiver class match the lookup in isAlarmSet, so the
            // two stay in step.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context,
                            UpdateMatrixAlarmReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // The first run is one interval from now, using elapsed time since boot, and does not
            // wake the device.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + repeatInterval, repeatInterval, pendingIntent);
        } else {
            Logger.d("NinjaAlarmsManager","Not setting alarm to update matrix, since it exists");
        }
    }
}
