package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: only logs.
 */
public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.d("FacebookSdk", "sdkInitialize");
    }

    public static void setApplicationId(String applicationId) {
        // The id is not kept, unlike the SDK, which returns it from getApplicationId.
        Log.d("FacebookSdk", "setApplicationId " + applicationId);
    }
}
