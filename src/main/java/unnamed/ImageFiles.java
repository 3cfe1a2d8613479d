/*
 * Maps image ids to files in the app's internal files directory, where sized variants are stored
 * as id_WIDTHxHEIGHT and the unsized image under the bare id. Every getFile overload builds its
 * name through buildFileName, so lookups and stored names agree. The size-aware overload first
 * checks, via fileExistsStorage, whether the exact size exists with content, and otherwise scans
 * the directory in findBestSizeFile for the widest stored variant. deleteOnStorage removes either
 * the bare file or, when asked for multiple, the bare file and all its sized variants.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;

public final class ImageFiles {

    /**

     @param fileName defines the filename which has to be crawled
     @return a file which might not exist yet.
     **/
    private static File findBestSizeFile(@NonNull Context context, String fileName, @NonNull Point size) {
        // The empty child name makes root the files directory itself, so the loop below lists its
        // direct entries.
        String root = new File(context.getFilesDir(), "").toString();
        File dir = new File(root);

        // Stays null when no variant of this id is found, and buildFileName then falls back to the
        // bare id.
        Point bestSize = null;

        for (File file : dir.listFiles()) {
            String name = file.toString();

            AppLog.verbose(name);

            // Only sized variants of this id, named id_WIDTHxHEIGHT, are taken.
            if (!name.contains("_") || !name.contains("x") || !file.getName().startsWith(fileName + "_")) continue;

            // Width is read between the last "_" and the next "x", height from after that "x" to
            // the end; a non-numeric part throws NumberFormatException out of this method.
            int x = Integer.parseInt(name.substring(name.lastIndexOf("_") + 1, name.indexOf("x", name.lastIndexOf("_"))));
            int y = Integer.parseInt(name.substring(name.indexOf("x", name.lastIndexOf("_")) + 1, name.length()));

            // Only width decides: of abc_100x50 and abc_200x10 the second wins, and on equal width
            // the entry listed first is kept.
            if (bestSize == null) {
                bestSize = new Point(x, y);
            } else if (x > bestSize.x) {
                bestSize = new Point(x, y);
            }
            AppLog.debug("Found_best_match_for_offline_mode:" + name + "--" + x + "x" + y +
                    "_for_size_" + size.x + "x" + size.y);
        }
        // The returned path may name a file that does not exist, for example the bare id when
        // nothing matched.
        return new File(context.getFilesDir(), buildFileName(fileName, bestSize));
    }

    /**
     * For id abc and size (120, 80) this yields abc_120x80, while a null size yields abc
     * unchanged.
     */
    private static String buildFileName(@NonNull String fileName, @Nullable Point size) {
        if (size != null) {
            return fileName + "_" + size.x + "x" + size.y;
        }
        return fileName;
    }

    /**
     * Deletes only the file named exactly by the id; a null id makes getFile return null, which
     * takes the warning branch.
     */
    public static void deleteOnStorage(@NonNull Context context, String imageEntityId) {
        final File file = getFile(context, imageEntityId);

        if (file == null) {
            AppLog.warn("Image Entity has no filename");
        } else {
            // File.delete returns false for a missing file, which is the case logged as already
            // deleted.
            if (file.delete()) {
                AppLog.debug("Image Entity deleted on filesystem: " + imageEntityId);
            } else {
                AppLog.warn("Image Entity already deleted on filesystem: " + imageEntityId);
            }
        }
    }

    public static void deleteOnStorage(@NonNull Context context, String imageEntityId, boolean multiple) {
        if (multiple) {
            String root = new File(context.getFilesDir(), "").toString();
            File dir = new File(root);
            for (File file : dir.listFiles()) {
                String name = file.toString();
                try {
                    String fileName = name.substring(name.lastIndexOf("/")+1);
                    // Matches the id itself or the id followed by an underscore, so abc matches
                    // abc and abc_120x80 but not abcd_120x80; a name of equal length that starts
                    // with the id is the id, so charAt is never reached out of range.
                    if (fileName.length() >= imageEntityId.length() && fileName.startsWith(imageEntityId) &&
                            (fileName.equals(imageEntityId) || fileName.charAt(imageEntityId.length()) == '_')) {

                        if (file.delete()) {
                            AppLog.debug("Image Entity deleted on filesystem: " + file.getName());
                        } else {
                            AppLog.warn("Image Entity already deleted on filesystem: " + file.getName());
                        }
                    }
                } catch (IndexOutOfBoundsException exception){
                    AppLog.error("IndexOutOfBounceException while deleting images: ", exception);
                }
            }
        } else {
            deleteOnStorage(context, imageEntityId);
        }
    }

    /**
     * File.length returns 0 for a missing file, so a missing file and an empty one both give
     * false, as does any exception.
     */
    public static boolean fileExistsStorage(@NonNull Context context, @Nullable Point size, String filename) {
        boolean hasFile = false;

        if (filename == null) {
            AppLog.error("No file name in database for " + filename, context);
        } else {
            try {
                File file = getFile(context, filename, size);

                if (file != null) {
                    final long fileLength = file.length();
                    if (fileLength > 0) {
                        hasFile = true;
                    }
                }
            } catch (Exception e) {
                AppLog.error("An error occurred while executing fileExistsStorage: ", e, context);
            }
        }
        return hasFile;
    }

    /** get file by imageEntityId */
    public static File getFile(@NonNull Context context, String imageEntityId) {
        File file;
        if (imageEntityId == null) {
            AppLog.error("No file name in database for " + imageEntityId, context);

            file = null;
        } else {
            // No size suffix is added, and the file need not exist.
            file = new File(context.getFilesDir(), imageEntityId);
        }

        return file;
    }

    /** get image by imageEntityId and by size */
    public static File getFile(@NonNull Context context, @NonNull String imageEntityId,
                               @NonNull Point size) {
        File file;
        if (imageEntityId == null) {
            AppLog.error("No file name in database for " + imageEntityId, context);

            file = null;
        } else {
            file = new File(context.getFilesDir(), buildFileName(imageEntityId, size));
        }

        return file;
    }

    /** get image by imageEntityId, crawls for the best stored size if the requested size is missing and only this size is not required */
    public static File getFile(@NonNull Context context, String imageEntityId,
                               @NonNull Point size, boolean getImageOnlyWithThisSizeOrNull) {
        File file;
        if (imageEntityId == null) {
            AppLog.error("No file name in database for " + imageEntityId, context);

            file = null;
        } else {
            // A caller demanding the exact size gets that path even if it is missing; otherwise a
            // missing or empty exact file leads to the widest stored variant.
            if (getImageOnlyWithThisSizeOrNull || fileExistsStorage(context, size, imageEntityId)) {
                file = new File(context.getFilesDir(), buildFileName(imageEntityId, size));
            } else {
                file = findBestSizeFile(context, imageEntityId, size);
            }
        }

        return file;
    }

    /**
     * Lets callers build the same storage name that the getFile overloads use.
     */
    public static String getFileName(String imageEntityId, Point size) {
        return buildFileName(imageEntityId, size);
    }
}
