package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger: app events are only written to the log.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        Log.d(TAG, "activateApp " + applicationId);
    }

    public static void deactivateApp(Context context, String applicationId) {
        Log.d(TAG, "deactivateApp " + applicationId);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        // The application id is dropped, unlike the SDK, whose logger sends events under it.
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.d(TAG, "logEvent " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, "logEvent " + eventName + " " + parameters);
    }
}
