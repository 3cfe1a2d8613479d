package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (install-referrer receiver and tracking calls):
 * everything is only written to the log.
 */
public class AppsFlyerLib extends BroadcastReceiver {
    private static final String TAG = "AppsFlyerLib";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive " + intent);
    }

    public static void setAppsFlyerKey(String key) {
        Log.d(TAG, "setAppsFlyerKey " + key);
    }

    /**
     * AppsFlyer's SDK reports installs and events to its servers; nothing is sent here.
     */
    public static void sendTracking(Context context) {
        Log.d(TAG, "sendTracking");
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
