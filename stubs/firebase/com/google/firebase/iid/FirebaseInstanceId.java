package com.google.firebase.iid;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId: hands out a random registration token, made when it
 * is first asked for and kept for the install.
 */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    /**
     * @return the one instance
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * @return the registration token of this install
     */
    public String getToken() {
        // Firebase takes the app's context at its start; the stand-in asks the process for it.
        SharedPreferences store = AppGlobals.getInitialApplication().getSharedPreferences("stand-in-firebase-iid", Context.MODE_PRIVATE);
        // The token is made at once and is never null, unlike Firebase, whose getToken can return
        // null before a token arrives.
        if (!store.contains("token")) {
            store.edit().putString("token", UUID.randomUUID().toString()).commit();
        }
        return store.getString("token", null);
    }
}
