/*
 * Reads the install referrer once through the Play Install Referrer client and hands it to Ninja.
 * The connection starts as soon as the listener is constructed. On a successful setup, the
 * referrer string is wrapped in an Intent so trackers receive it through their usual intent-based
 * install-referrer hook. Any other setup result is only logged.
 */
package com.solrarel.clm.clm_android_ninja_base;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.solrarel.clm.clm_android_ninja_base.utils.Logger;

public class NinjaInstallReferrerListener implements InstallReferrerStateListener {

    /**
     * The private constructor means only this class can create a token, which gates access to
     * Ninja.onInstallReferrerReceived.
     */
    public static final class Secure {
        private Secure() {
        }
    }

    private static final Secure secure = new Secure();
    private InstallReferrerClient referrerClient;
    private Context context;

    public NinjaInstallReferrerListener(Context context) {
        this.context = context;
        // The connection starts right away, so creating the listener is enough to trigger one
        // referrer read.
        connectReferrerClient();
    }

    private void connectReferrerClient() {
        referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(this);
    }


    /**
     * A disconnect is only logged, and no reconnect is attempted.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {
        Logger.v("onInstallReferrerServiceDisconnected", "onInstallReferrerServiceDisconnected");
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Any other code is ignored.
        switch (responseCode) {
            case InstallReferrerResponse.OK:
                try {
                    ReferrerDetails response = referrerClient.getInstallReferrer();
                    String referrer = response.getInstallReferrer();

                    Intent referrerInfoIntent = new Intent();
                    // The referrer travels under the "referrer" extra with a first-launch action,
                    // the shape trackers expect from onInstallReferrerReceived.
                    referrerInfoIntent.setAction("android.intent.action.PACKAGE_FIRST_LAUNCH");
                    referrerInfoIntent.putExtra("referrer", referrer);

                    Logger.d("onInstallReferrerSetupFinished \u2013\u2013 OK", "InstallReferrer " + referrer);

                    Ninja.onInstallReferrerReceived(context, referrerInfoIntent, secure);
                } catch (RemoteException re) {
                    Logger.e("onInstallReferrerSetupFinished \u2013\u2013 OK: Exception", "" + re.getMessage());
                } finally {
                    // The connection is closed whether the read succeeded or threw.
                    referrerClient.endConnection();
                }
                break;
            // Unsupported or unavailable services are only logged, so no referrer is dispatched.
            case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                Logger.d("onInstallReferrerSetupFinished FEATURE_NOT_SUPPORTED \u2013\u2013 OK", "InstallReferrer");
                break;
            case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                Logger.d("onInstallReferrerSetupFinished SERVICE_UNAVAILABLE \u2013\u2013 OK", "InstallReferrer");
                break;
        }
    }
}
