/*
 * Two lookups through the context's PackageManager. Both treat NameNotFoundException as meaning
 * the package is not installed and turn it into a plain false or null result.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Looks up apps installed on the device.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /**
     * @return true when a package of this name is installed
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        // A null name or context answers false without asking the package manager.
        if (packageName == null || context == null) {
            return false;
        }
        try {
            // Flags 0 asks for the basic package info only. The result is ignored, since reaching
            // the next line already proves the package exists.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return the launcher icon of the installed app, or null when it is not installed
     */
    public static Drawable getInstalledAppIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.warn("No icon for " + packageName + ": app is not installed");
            return null;
        }
    }
}
