/*
 * Gives a per-installation id that stays stable across launches. On first use it writes a random
 * id to the file AF_INSTALLATION in the app's files directory, then reads the file back and caches
 * the string in a static field. The method is synchronized, so concurrent first calls cannot write
 * the file twice within a process.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

public final class InstallationIdProvider {

    /**
     * Returns a probably "unique" id.
     *
     * @param context the context
     * @return the id
     */
    public static synchronized String id(Context context) {
        if (installationId == null) {
            File installation = new File(context.getFilesDir(), "AF_INSTALLATION");
            try {
                // The id is either the first-install time, a hyphen and a non-negative random
                // long, such as 1500000000000-42, or a random UUID on devices below Gingerbread.
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    Random rnd = new SecureRandom();
                    String id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                            ? pi.firstInstallTime + "-" + Math.abs(rnd.nextLong()) : UUID.randomUUID().toString();
                    out.write(id.getBytes());
                    out.close();
                }
                // The whole file is read back, even right after writing it, so the cached value
                // always matches the stored bytes. Those bytes are decoded with the platform
                // default charset.
                RandomAccessFile f = new RandomAccessFile(installation, "r");
                byte[] bytes = new byte[(int) f.length()];
                f.readFully(bytes);
                f.close();
                installationId = new String(bytes);
            } catch (Exception ex) {
                // Any failure surfaces as an unchecked exception and leaves the cache null, so the
                // next call tries again.
                throw new RuntimeException(ex); // NOPMD
            }
        }
        return installationId;
    }

    private static String installationId = null;
}
