package unnamed;

import android.content.Context;

/**
 * Stand-in for Play services' GooglePlayServicesUtil (renamed PlayServicesChecker in this tree):
 * reports Play services as available unless a test sets another result code.
 */
public final class PlayServicesChecker {
    /**
     * The result code reported; 0 (ConnectionResult.SUCCESS) means available.
     */
    public static int resultCode = 0;

    private PlayServicesChecker() {
    }

    /**
     * @param context any context (unused)
     * @return {@link #resultCode}
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return resultCode;
    }
}
