package unnamed;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class that provides static methods for storing and loading of videos from the internal storage.
 */
public final class VideoStorage {

    /**
     * Writes some video data to the internal storage.
     *
     * @param context the {@link Context}
     * @param videoId the ID of the video to write to
     * @param data    the video data
     * @param folder  the folder to store the video
     * @throws IOException if something goes wrong
     */
    public static void writeVideoToInternalStorage(Context context,
                                                   String videoId,
                                                   byte[] data,
                                                   VideoFolder folder) throws IOException {
        // Videos are stored under getFilesDir()/<folder>/<videoId>; the folder is created on first
        // write.
        File folderMain = new File(context.getFilesDir(), folder.folder);
        if (!folderMain.exists()) {
            folderMain.mkdirs();
        }

        // Open or create the new file
        File videoFile = new File(folderMain, videoId);
        // FileOutputStream truncates an existing file, so writing the same id replaces the
        // previous video.
        try (FileOutputStream accessFile = new FileOutputStream(videoFile)) {
            accessFile.write(data);
        }
    }

    /**
     * Retrieves an array with all videos that are saved in the given VideoFolder.
     *
     * @param folder the folder in which to search for videos
     * @return an array containing the videos found, may be empty, or null if the folder can't be listed
     */
    @Nullable
    public static File[] getVideos(Context context, VideoFolder folder) {
        File folderMain = new File(context.getFilesDir(), folder.folder);
        // listFiles returns null when the folder does not exist yet or cannot be read. The result
        // may include subdirectories.
        return folderMain.listFiles();
    }

    /**
     * Deletes all videos that are saved in the given VideoFolder.
     *
     * @param folder the folder that stores the videos
     * @return true if everything was OK, false if one or more videos failed to delete
     */
    public static boolean deleteVideos(Context context, VideoFolder folder) {
        boolean result = true;
        File[] videos = getVideos(context, folder);
        // A missing folder counts as success. A failed delete makes the result false, but the loop
        // goes on with the remaining files.
        if (videos != null) {
            for (File video : videos) {
                if (!video.delete()) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Supported video folders for shared video use
     */
    public enum VideoFolder {
        PROMOTIONAL("promo");

        /**
         * Every constant has the same value, 1.
         */
        public final int id = 1;
        public final String folder;

        /**
         * Constructor
         *
         * @param folder a String that represents the folder
         */
        VideoFolder(String folder) {
            this.folder = folder;
        }

        /**
         * Returns the {@link VideoFolder} by its String representation
         *
         * @param folder the folder (not nullsafe)
         * @return the referencing type or null if the string could not be assigned to a known type
         */
        public static VideoFolder getTypeByName(String folder) {
            VideoFolder type = null;
            // A null name throws NullPointerException in the switch; unknown names give null.
            switch (folder) {
                case "promo":
                    type = PROMOTIONAL;
                    break;
                default:
                    break;
            }
            return type;
        }
    }
}
