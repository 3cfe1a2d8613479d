package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase messaging's RemoteMessage: the data payload of a push message.
 */
public final class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        // Returns the map exactly as it was passed in, null included, whereas Firebase's getData
        // never returns null.
        return data;
    }
}
