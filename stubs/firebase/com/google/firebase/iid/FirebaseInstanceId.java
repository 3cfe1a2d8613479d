package com.google.firebase.iid;

/**
 * Stand-in for Firebase's FirebaseInstanceId: hands out a fixed registration token.
 */
public final class FirebaseInstanceId {
    /**
     * The token getToken() returns; a test or the launcher may set it (null: no token yet).
     */
    public static String token = "stand-in-fcm-token";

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
     * @return the registration token, or null while none is set
     */
    public String getToken() {
        return token;
    }
}
