package unnamed;

import android.os.Build;

/**
 * Stand-in for Play services' PlatformVersion: which Android version runs.
 */
public final class PlatformVersion {
    private PlatformVersion() {
    }

    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
