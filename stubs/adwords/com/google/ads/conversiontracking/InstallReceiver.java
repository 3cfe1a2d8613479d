package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the AdWords conversion tracking SDK's InstallReceiver (install-referrer receiver,
 * reached by class name): the referrer is only written to the log.
 */
public class InstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The real receiver stores the referrer; this keeps none.
        Log.d("InstallReceiver", "onReceive " + intent);
    }
}
