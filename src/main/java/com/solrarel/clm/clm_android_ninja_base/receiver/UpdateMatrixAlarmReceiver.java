package com.solrarel.clm.clm_android_ninja_base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrarel.clm.clm_android_ninja_base.Ninja;
import com.solrarel.clm.clm_android_ninja_base.preferences.PreferencesManager;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;

/**
 * Receives the matrix update alarm that NinjaAlarmsManager sets and refreshes the matrix.
 */
public class UpdateMatrixAlarmReceiver extends BroadcastReceiver {

    public static final class Secure {
        /**
         * The constructor is private, so the field below is the only Secure there is.
         */
        private Secure() {
        }
    }

    /**
     * Only this class can create Secure, so holding it proves to Ninja that the call came from
     * here.
     */
    private static final Secure secure = new Secure();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("UpdateMatrixAlarmReceiver", "Matrix update alarm received");
        // The refresh reads stored values, which need the preferences' context.
        PreferencesManager.setContext(context.getApplicationContext());
        // The application context, not the receiver's, because the refresh can outlive this
        // onReceive call.
        Ninja.setUpConfigurationMatrix(context.getApplicationContext(), secure);
    }
}
