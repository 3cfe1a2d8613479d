package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics' FirebaseAnalytics: events are only written to the log.
 */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    /**
     * @param context any context (unused)
     * @return the one instance
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Logs the event name and its parameters.
     */
    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "logEvent " + name + " " + params);
    }
}
