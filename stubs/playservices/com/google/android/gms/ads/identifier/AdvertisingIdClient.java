package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play services' AdvertisingIdClient: reports a random advertising id, made when it
 * is first asked for and kept for the install.
 */
public final class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    /**
     * @param context any context of the app
     * @return the advertising id info of this device
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // The id is random and kept in this app's own preferences, not device-wide as in Play
        // services, and there is no main-thread check, where Play services throws.
        SharedPreferences store = context.getSharedPreferences("stand-in-advertising-id", Context.MODE_PRIVATE);
        if (!store.contains("id")) {
            store.edit().putString("id", UUID.randomUUID().toString()).commit();
        }
        return new Info(store.getString("id", null));
    }

    /**
     * The advertising id of the device.
     */
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
