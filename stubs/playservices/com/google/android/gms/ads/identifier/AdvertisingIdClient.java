package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

import unnamed.PlayServicesRepairableException;
import unnamed.PlayServicesUnavailableException;

/**
 * Stand-in for Play services' AdvertisingIdClient: reports a fixed advertising id.
 */
public final class AdvertisingIdClient {
    /**
     * The id getAdvertisingIdInfo reports; a test or the launcher may set it.
     */
    public static String advertisingId = "38400000-8cf0-11bd-b23e-10b96e40000d";

    private AdvertisingIdClient() {
    }

    /**
     * @param context any context (unused)
     * @return the advertising id info of this device
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, IllegalStateException, PlayServicesUnavailableException, PlayServicesRepairableException {
        return new Info(advertisingId);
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
