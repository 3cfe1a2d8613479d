/*
 * Only logs and returns true; unlike Tapjoy, it never connects.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Tapjoy SDK's Tapjoy: connecting is only written to the log.
 */
public final class Tapjoy {
    private Tapjoy() {
    }

    public static boolean connect(Context context, String sdkKey) {
        Log.d("Tapjoy", "connect " + sdkKey);
        return true;
    }
}
