package unnamed;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import de.miralor.applike.databaseutils.AppUser;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.List;
import de.miralor.applike.R;

/**
 * Class that loads and updates profile pictures via user interaction ({@link Context}) or via loading from and writing
 * to the backend.
 */
public class ProfilePictureManager {

    /**
     * Request code passed to startActivityForResult. Match it in onActivityResult to pick up the
     * chosen image.
     */
    public static final int REQUEST_IMAGE_PICKER = 1231;
    /**
     * Upload limit checked against the compressed JPEG: 2048 KB is 2,097,152 bytes.
     */
    public static final int MAX_IMAGE_SIZE_KB = 2048;

    /**
     * Utility constructor
     */
    private ProfilePictureManager() {

    }

    /**
     * Returns the "_data" column of the first row, or null when the query gives no cursor or no
     * rows. The cursor is always closed. getColumnIndexOrThrow throws if the provider has no such
     * column.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }

            int index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * This loads the locally stored profile picture from the storage or retrieves it from the backend and loads it
     * to the given ImageViews.
     *
     * @param context    the {@link Context}
     * @param imageViews the ImageViews to load the picture to
     */
    public static void loadProfilePicture(final Context context, final List<ImageView> imageViews) {

        // Profile pictures are loaded only after the backend has returned the user data.
        AuthCallback backendCallback = new AuthCallback() {
            @Override
            public void onSuccess() {
                AppUser localUser;
                try {
                    localUser = AppUser.getLocalUser(context);
                } catch (SQLException e) {
                    AppLog.error("Could not load local AppUser from database: ", e, context);
                    return;
                }
                // The local user is read again before each further view. Each view is removed from
                // the given list once its load has started, so the caller's list ends empty. A
                // database error stops the loop and leaves the remaining views in the list.
                if (!imageViews.isEmpty()) {
                    ImageLoader.getHelper().loadImageAsync(context, localUser.getProfilePicture(),
                            imageViews.get(0));
                    imageViews.remove(0);
                    while (true) {
                        try {
                            localUser = AppUser.getLocalUser(context);
                        } catch (SQLException e) {
                            AppLog.error("Could not load local AppUser from database: ", e, context);
                            return;
                        }
                        if (imageViews.isEmpty()) {
                            break;
                        }
                        ImageLoader.getHelper().loadImageAsync(context, localUser.getProfilePicture(),
                                imageViews.get(0));
                        imageViews.remove(0);
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                AppLog.error("Could not load user data from backend: ", exception, context);
            }
        };
        AndroidBackend.getInstance(context).getUserDataFromBackend(context, backendCallback);
    }

    /**
     * Starts the Android Image Picker via startActivityForResult in the given {@link Activity} according to the
     * recommended Android design guidelines.
     *
     * @param activity the {@link Activity}
     */
    public static void showImagePicker(Activity activity) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true); //Forces image to be "actually available"
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.image_picker_title)),
                REQUEST_IMAGE_PICKER);
    }

    /**
     * Shows an error when there was a problem retrieving the image from the picker dialog
     *
     * @param context the {@link Context}
     */
    public static void showImagePickerError(Context context) {
        Toast.makeText(context, context.getString(R.string.image_picker_error), Toast.LENGTH_LONG).show();
    }

    /**
     * Interface that encapsulates calls for ProfileImage uploads
     */
    public interface ProfileUploadCallback {

        /**
         * This method gets called if the profile picture was successfully sent
         */
        void onPictureSent();

        /**
         * This method gets called if the profile picture was too large
         */
        void onFileTooLarge();

        /**
         * This method gets called if the upload was not successful
         */
        void onSendingError();
    }

    /**
     * Uploads an image from the given Uri as directly as possible and optimal (image file) to the backend
     *
     * @param context  the {@link Context}
     * @param uri      the image URI or null if something went wrong with the image picker
     * @param callback an optional {@link ProfileUploadCallback}
     */
    public static void uploadProfilePicture(final Context context, final Uri uri, final ProfileUploadCallback
            callback) {

        // Load the bitmap and save it as JPEG to the filesystem
        try {
            String realPath;
            // SDK < 19, before document addresses
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                realPath = queryDataColumn(context, uri, null, null);

            } // SDK >= 19
            else {
                //uri points to a document from the Storage Access Framework
                if (DocumentsContract.isDocumentUri(context, uri)) {
                    // DownloadsProvider
                    if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                        AppLog.debug("DownloadsProvider is used");

                        final String id = DocumentsContract.getDocumentId(uri);
                        // Download document ids are parsed as numbers. A non-numeric id throws and
                        // ends in the catch at the bottom.
                        final Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                        realPath = queryDataColumn(context, contentUri, null, null);
                    }
                    // MediaProvider
                    else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                        AppLog.debug("MediaProvider is used");
                        Uri contentUri = null;

                        final String docId = DocumentsContract.getDocumentId(uri);
                        // Media document ids have the form type:id, and the part after the colon
                        // is the row id.
                        final String[] split = docId.split(":");
                        final String type = split[0];

                        if ("image".equals(type)) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            realPath = queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                        } else if ("video".equals(type)) {
                            // Video and audio documents are not uploaded; the null path ends the
                            // method below.
                            realPath = null;
                        } else if ("audio".equals(type)) {
                            realPath = null;
                        } else {
                            realPath = queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                        }
                    } else if (DocumentsContract.isDocumentUri(context, uri)) {
                        AppLog.debug("ExternalStorageProvider is used");
                        final String docId = DocumentsContract.getDocumentId(uri);
                        // Its document ids have the form volume:path, the path relative to the
                        // volume's root; "primary" is the shared storage.
                        final String id = docId.split(":")[1];
                        realPath = new File(Environment.getExternalStorageDirectory(), id).getPath();
                    } else {
                        realPath = null;
                    }
                }
                // File-based Uri
                else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    realPath = uri.getPath();
                }
                // MediaStore (and general)
                else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    // Google Photos content: use the last path segment
                    if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                        // For this authority the last path segment is used as the path.
                        realPath = uri.getLastPathSegment();
                    } else {
                        realPath = queryDataColumn(context, uri, null, null);
                    }
                } else {
                    realPath = null;
                }
            }

            // Without a path the method logs, tells the user and the callback, and returns.
            if (realPath == null || realPath.isEmpty()) {
                AppLog.error("No path found for uri " + uri, context);
                Toast.makeText(context, context.getString(R.string.error_send_profile_image),
                        Toast.LENGTH_LONG).show();
                if (callback != null) {
                    callback.onSendingError();
                }
                return;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();

            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(realPath, options);

            // Sample factor that keeps the shorter side at or above 512. Example: 4000x3000 gives
            // min(7, 5) = 5; the decoder rounds that down to the power of two 4, giving 1000x750.
            // Images under 512 give 0 and are decoded at full size.
            int scale = Math.min(options.outWidth / 512, options.outHeight / 512);

            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;

            final Bitmap bitmap = BitmapFactory.decodeFile(realPath, options);

            final ExifInterface exif = new ExifInterface(realPath);
            final String attribute = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation = ExifInterface.ORIENTATION_NORMAL;

            if (attribute != null) {
                // parseInt throws on a non-numeric tag, which also ends in the catch at the
                // bottom.
                orientation = Integer.parseInt(attribute);
            }
            int rotate = 0;
            // Only the three pure rotations are handled; mirrored orientations are left unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                default:
                    break;
            }
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);

            // After the second decode, outWidth and outHeight hold the sampled size, so the whole
            // bitmap goes through the rotation matrix with filtering.
            final Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight,
                    matrix, true);
            // The file name is fixed, so each upload overwrites the previous temporary file.
            final File pictureFile = new File(context.getFilesDir().toString(), "tempImage");
            final FileOutputStream fos = new FileOutputStream(pictureFile);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.close();

            // The limit is checked on the file after compression. When it is too large, the upload
            // is skipped and the temporary file stays in place.
            if (pictureFile.length() > MAX_IMAGE_SIZE_KB * 1024) {
                if (callback != null) {
                    callback.onFileTooLarge();
                }
                return;
            }

            //Send picture to backend
            AndroidBackend.getInstance(context).sendAppUserProfilePicture(context, pictureFile, new AuthCallback() {
                @Override
                public void onSuccess(int statusCode) {
                    AppLog.verbose("Successfully sent profile image to backend: code = " + statusCode);
                    if (pictureFile != null) {
                        pictureFile.delete();
                    }

                    if (callback != null) {
                        callback.onPictureSent();
                    }
                }

                @Override
                public void onError(Exception exception) {
                    AppLog.error("Could not send profile image to backend: ", exception, context);
                    Toast.makeText(context, context.getString(R.string.error_send_profile_image),
                            Toast.LENGTH_LONG).show();

                    if (pictureFile != null) {
                        pictureFile.delete();
                    }

                    if (callback != null) {
                        callback.onSendingError();
                    }
                }
            });
        } catch (Throwable t) {
            // Any failure while resolving, decoding or writing is logged and told to the user and
            // the callback, as a failed upload is.
            AppLog.error("Problem scaling and uploading ProfileImage: ", t, context);
            Toast.makeText(context, context.getString(R.string.error_send_profile_image),
                    Toast.LENGTH_LONG).show();
            if (callback != null) {
                callback.onSendingError();
            }
        }
    }
}
