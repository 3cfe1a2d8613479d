package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helper class to asynchronously load images
 */
public final class ImageLoader {

    /**
     * Pool sizing follows the processor count: with 4 processors the pool keeps 5 core threads and
     * may grow to 9.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are numbered from 1 in creation order, so every loader thread gets a
            // distinct name.
            return new Thread(runnable, "AsyncTask ImageLoader #" + count.getAndIncrement());
        }
    };
    /**
     * Bounded to 1024 pending loads. With a bounded queue the executor starts threads beyond the
     * core size only once the queue is full, and rejects work when both the queue and the maximum
     * threads are exhausted.
     */
    private static final LinkedBlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<>(1024);
    /**
     * Threads above the core size are stopped after one second without work.
     */
    private static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1L,
            TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);
    /**
     * Created lazily by getHelper under the class lock.
     */
    private static ImageLoader instance;

    /**
     * Width of the screen in portrait mode, used if no size is specified, not reliable!
     */
    public static int screenWidthPortrait = -1;

    /**
     * Width of the screen in landscape mode, used if no size is specified, not reliable!
     */
    public static int screenWidthLandscape = -1;

    /**
     * Constructor
     */
    private ImageLoader() {
    }

    /**
     * This method tries to evaluate the effective width of the specified {@link View} by traversing up
     * through the view hierarchy to find a view whose LayoutParams.width is neither WRAP_CONTENT nor MATCH_PARENT.
     *
     * @param view the {@link View}
     * @return the effective width, -1 if it couldn't be determined
     */
    private static int getEffectiveWidth(@NonNull View view) {
        int effectiveWidth = -1;

        // Returns the first explicit width found on the way up. A view without LayoutParams, or a
        // parent that is not a View, ends the walk with -1.
        while (view.getLayoutParams() != null) {
            if (view.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT ||
                    view.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
                if (view.getParent() != null && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                } else {
                    break;
                }
            } else {
                // Uses the explicit width of the first such view, adjusted by its horizontal
                // padding.
                effectiveWidth = view.getLayoutParams().width - view.getPaddingLeft() - view.getPaddingRight();
                break;
            }
        }

        return effectiveWidth;
    }

    /**
     * This method tries to evaluate the effective height of the specified {@link View} by traversing up
     * through the view hierarchy to find a view whose LayoutParams.height is neither WRAP_CONTENT nor MATCH_PARENT.
     *
     * @param view the {@link View}
     * @return the effective height, -1 if it couldn't be determined
     */
    private static int getEffectiveHeight(@NonNull View view) {
        int effectiveHeight = -1;

        // Same walk as getEffectiveWidth, but for heights; -1 when no explicit height is found.
        while (view.getLayoutParams() != null) {
            if (view.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT ||
                    view.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
                if (view.getParent() != null && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                } else {
                    break;
                }
            } else {
                effectiveHeight = view.getLayoutParams().height - view.getPaddingTop() - view.getPaddingBottom();
                break;
            }
        }

        return effectiveHeight;
    }

    /**
     * This method will construct a bitmap from a file in the internal storage or the given data
     *
     * @param file                the path of the bitmap to be decoded
     * @param data                must be specified if the image file does not exist yet in the internal storage
     * @param context             a {@link Context} to access the internal storage
     * @param cancellationChecker asynctask to check for cancellations
     * @return the bitmap or null if it could not be decoded
     * @throws IOException throws an {@link IOException} if an error occurs with accessing the file system
     */
    private static Bitmap decodeBitmapFromFile(File file, @Nullable byte[] data, @NonNull
            Context context, @NonNull BitmapLoadTask cancellationChecker) throws IOException {
        // Cancellation is checked again before each costly step (file read, decode), so a
        // cancelled task stops early and returns null.
        Bitmap bitmap = null;
        if (!cancellationChecker.isCancelled()) {
            // Without data, the whole file is read into memory just so getMimeType can sniff its
            // format.
            if (data == null) {
                data = new byte[(int) file.length()];
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    fileInputStream.read(data);
                    fileInputStream.close();
                } finally {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                }
            }

            if (!cancellationChecker.isCancelled()) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // ARGB_8888 takes 4 bytes per pixel, so a 1000x1000 image needs about 4 MB.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                //First get the file to decode
                File fileToDecode = new File(context.getFilesDir(), file.getName());

                // Decoding always reads the file of the same name directly under getFilesDir,
                // whatever directory the given file was in.
                boolean exists = fileToDecode.exists();
                boolean notEmpty = fileToDecode.length() > 0;

                // A missing or empty file gives null, with only a log entry.
                if (exists && notEmpty) {
                    // 0 is the WebP type of getMimeType
                    if (!BuildConfig.SUPPORTS_WEBP && ImageLoader.getMimeType(data) == 0) {
                        // Reached only when this build lacks WebP support and the header sniffs as
                        // WebP (type 0, which also covers any RIFF container).
                        if (!cancellationChecker.isCancelled()) {
                            //Try to decode webp into bitmap via the library
                            //We need the data filestream to do this
                            final byte[] webpData = new byte[(int) fileToDecode.length()];
                            FileInputStream fileInputStream = null;
                            try {
                                fileInputStream = new FileInputStream(fileToDecode);
                                fileInputStream.read(webpData);
                                fileInputStream.close();
                            } finally {
                                if (fileInputStream != null) {
                                    fileInputStream.close();
                                }
                            }
                            if (!cancellationChecker.isCancelled()) {
                                bitmap = WebPCodec.decodeViaLibrary(webpData, cancellationChecker);
                            }
                        }
                    } else {
                        if (!cancellationChecker.isCancelled()) {
                            try (FileInputStream fileInputStream = new FileInputStream(fileToDecode)) {
                                //Try to decode file into bitmap
                                // An OutOfMemoryError while decoding is logged and leaves the
                                // result null instead of ending the worker thread. Only this
                                // branch catches it.
                                bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);
                            } catch (OutOfMemoryError e) {
                                AppLog.error("Out of memory exception while decoding the filestream of an image", e,
                                        context);
                            }
                        }
                    }
                } else {
                    AppLog.error("Failed to load image:" + file.getName() + ". The file doesn't exist yet");
                }
            }
        }
        return bitmap;
    }

    /**
     * @return the only instance the {@link ImageLoader}
     */
    public static synchronized ImageLoader getHelper() {
        // The method is synchronized, so concurrent first calls all get the same instance.
        if (instance == null) {
            instance = new ImageLoader();
        }

        return instance;
    }

    /**
     * Returns the MIME type of the given input
     *
     * @param bytes byte array
     * @return an integer describing the image type: 0 WebP, 1 PNG, 2 JPEG, 3 unknown
     */
    public static int getMimeType(@Nullable byte[] bytes) {
        int mimeType;

        // Null or empty input counts as unknown (3).
        if (bytes == null || bytes.length == 0) {
            mimeType = 3;
        } else {
            // Checks run in the order WebP, JPEG, PNG, and the first match wins. A RIFF header
            // alone already counts as WebP.
            if ((bytes[0] == 'W' && bytes[1] == 'E' && bytes[2] == 'B' && bytes[3] == 'P') ||
                    (bytes[0] == 'R' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == 'F')) {
                mimeType = 0;
            } else if ((bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8
                    && (bytes[bytes.length - 2] & 0xFF) == 0xFF
                    && (bytes[bytes.length - 1] & 0xFF) == 0xD9) {
                // Reached only when both the leading and the trailing JPEG markers matched. A
                // truncated file without the trailing marker falls through to unknown.
                mimeType = 2;
            } else if ((bytes[0] & 0xFF) == 0x89 && (bytes[1] & 0xFF) == 'P' && (bytes[2] & 0xFF) == 'N'
                    && (bytes[3] & 0xFF) == 'G' && (bytes[4] & 0xFF) == 0x0D && (bytes[5] & 0xFF) == 0x0A
                    && (bytes[6] & 0xFF) == 0x1A && (bytes[7] & 0xFF) == 0x0A) {
                // PNG needs the full 8-byte signature.
                mimeType = 1;
            } else {
                mimeType = 3;
            }
        }
        return mimeType;
    }

    /**
     * Initializes the {@link ImageLoader} with the real screen width if not yet done
     *
     * @param context the {@link Context}
     */
    public static void initDimensionsIfRequired(Context context) {
        if (context == null) {
            return;
        }

        // This runs once per process. As soon as either value is set, later calls keep it, even
        // after rotation or a display change.
        if (screenWidthPortrait != -1 || screenWidthLandscape != -1) {
            return;
        }

        Point size = new Point();
        // getRealSize (API 17+) includes system decoration areas such as the navigation bar. Older
        // releases only offer getSize, which leaves them out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        } else {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        }

        // The display's shorter side is its width in portrait, the longer one in landscape,
        // whatever the orientation at the first call.
        screenWidthPortrait = Math.min(size.x, size.y);
        screenWidthLandscape = Math.max(size.x, size.y);
    }

    /**
     * Same as {@link #loadImageAsync(Context, String, ImageView, String, int)}
     * without specifying the expected tag (no restrictions)
     */
    public AsyncTask<ImageRequest, Void, Bitmap> loadImageAsync(@NonNull Context context, @Nullable String imageId,
                                                                @NonNull ImageView imageView) {
        // Delegates with no base URL, so the task uses its default endpoint, and with -1, no
        // expected tag.
        return loadImageAsync(context, imageId, imageView, null, -1);
    }

    /**
     * Same as {@link #loadImageAsync(Context, String, ImageView, String, int)} but with the given ImageView tag as
     * expectedTag
     */
    @SuppressWarnings({"unused", "ConstantConditions"})
    public AsyncTask<ImageRequest, Void, Bitmap> loadImageAsync(@NonNull Context context, @Nullable String imageId,
                                                                @NonNull ImageView imageView, int imageViewTag) {
        // The tag is set before loading, so it still matches when the result arrives unless the
        // view is rebound in the meantime.
        imageView.setTag(imageViewTag);
        return loadImageAsync(context, imageId, imageView, null, imageViewTag);
    }

    /**
     * This method loads an image from the internal storage/backend and displays it in the given {@link ImageView}. If
     * the image is not available locally, it is requested from the backend.
     * If it would result in a race condition to set the image, this method will abort the operation. If you have
     * animations in your app, you must set an expected tag that is {@link ImageView#setTag(Object)}. This will
     * prevent the ImageView to contain the wrong images on fast swiping/scrolling.
     * <p/>
     * If the context, the imageId or the imageView is null, it will abort the operation and return null.
     *
     * @param context     the {@link Context} in order to access the internal storage
     * @param imageId     the ID of the image
     * @param imageView   the {@link ImageView} to set the image
     * @param baseUrl     the backend url for this image
     * @param expectedTag the tag the ImageView must have when the image is set ({@link ImageView#setTag(Object)})
     *
     * @return {@link AsyncTask} object that got started to load the given images
     */
    public AsyncTask<ImageRequest, Void, Bitmap> loadImageAsync(@NonNull Context context, @NonNull String
            imageId, @NonNull ImageView imageView, @Nullable String baseUrl, int expectedTag) {

        AsyncTask<ImageRequest, Void, Bitmap> task;
        // Arguments are checked at runtime because the annotations are not enforced. On null the
        // method logs and returns null.
        if (context == null || imageId == null || imageView == null) {
            AppLog.warn("the arguments must not be null : " + (context == null) + " , " + (imageId == null) +
                    " , " + (imageView == null));
            task = null;
        } else {
            // Init the image loader if unitializated
            initDimensionsIfRequired(context);

            // Check for default width
            int width = getEffectiveWidth(imageView);
            // With no explicit width anywhere up the hierarchy, this falls back to a stored screen
            // value by orientation, or to 320 when the orientation is undefined.
            if (width == -1) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    width = screenWidthLandscape;
                } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    width = screenWidthPortrait;
                } else {
                    width = 320; //Pretty average image size
                }
            }
            int height = getEffectiveHeight(imageView);
            // For each orientation the height fallback reads the same field as the width fallback.
            // When both fall back, the requested size is square and the result gets
            // center-cropped. Example: a first call in portrait on a 1080x1920 display gives
            // 1080x1080.
            if (height == -1) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    height = screenWidthPortrait;
                } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    height = screenWidthLandscape;
                } else {
                    height = 320; //Pretty average image size
                }
            }
            final Point size = new Point(width, height);

            //Check network availability on UI thread
            boolean networkAvailable = NetworkUtils.hasNetworkConnection(context);

            //Set blank ImageView to prevent fail of race conditions
            imageView.setImageDrawable(null);
            imageView.invalidateDrawable(null);

            // Submission is skipped while the 1024-slot queue is full, so a burst of requests does
            // not run into the executor's rejection.
            if (POOL_WORK_QUEUE.size() < 1024) {
                task = new BitmapLoadTask(imageView, baseUrl, expectedTag).executeOnExecutor(THREAD_POOL_EXECUTOR, new
                        ImageRequest(imageId, size, context, networkAvailable));
            } else {
                AppLog.warn("AsyncTask queue is full");
                // This placeholder is not started here. It gives callers a non-null task while the
                // load itself is dropped.
                task = new AsyncTask<ImageRequest, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(ImageRequest... params) {
                        return null;
                    }
                };
            }
        }
        return task;
    }

    /**
     * AsyncTask that loads a bitmap and then displays it in the given {@link ImageView}
     */
    final class BitmapLoadTask extends AsyncTask<ImageRequest, Void, Bitmap> {

        /**
         * Sets {@link #expectedTag} to -1
         *
         * @see #BitmapLoadTask(ImageView, String, int)
         */
        public BitmapLoadTask(ImageView imageView, @Nullable String baseUrl) {
            // A null base URL falls back to the default image endpoint; the image id is appended
            // to it later.
            if (baseUrl == null) {
                this.baseUrl = "/api/mobile/media/image/";
            } else {
                this.baseUrl = baseUrl;
            }
            // Held weakly so a pending load does not keep the view, and through it its activity,
            // alive.
            imageViewRef = new WeakReference<>(imageView);
        }

        /**
         * @param imageView   the {@link ImageView} to set the bitmap on
         * @param baseUrl     the base url by which the image is identified
         * @param expectedTag expected tag of the {@link ImageView} (negative for none)
         * @see #BitmapLoadTask(ImageView, String)
         */
        public BitmapLoadTask(ImageView imageView, @Nullable String baseUrl, int expectedTag) {
            this(imageView, baseUrl);
            // Set after the delegated constructor, replacing the -1 default.
            this.expectedTag = expectedTag;
        }

        /**
         * The expected tag of the image view
         */
        private int expectedTag = -1;

        /**
         * The base url of the image
         */
        private String baseUrl;

        /**
         * Reference to the ImageView, may be null
         */
        private WeakReference<ImageView> imageViewRef;

        /**
         * The current pending {@link RequestHandle} of this Task
         */
        private WeakReference<RequestHandle> pendingRequest;

        /**
         * Boolean that will be set to true as soon as the task gets cancelled.
         */
        private boolean cancelled;

        /**
         * This method tries to crop a bitmap to a square-shaped one
         *
         * @param width  the width
         * @param height the height
         * @param bitmap the bitmap to crop
         * @return a Bitmap, cropped; null if something went wrong
         */
        private Bitmap cropToSquare(int width, int height, @Nullable Bitmap bitmap) {
            Bitmap cropped = bitmap;
            // Returns the bitmap unchanged unless a square size was requested; null stays null.
            if (bitmap == null) {
                AppLog.verbose("Abort image loading & displaying: The task was cancelled");
                cropped = null;
            } else {
                //Try to crop the image if we requested a square
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // Takes the centered square of the shorter side. Example: an 800x600 bitmap gives
                // a 600x600 crop starting at x=100, y=0.
                if (width == height) {
                    int size = Math.min(bitmapWidth, bitmapHeight);
                    int x = (bitmap.getWidth() - size) / 2;
                    int y = (bitmap.getHeight() - size) / 2;
                    cropped = Bitmap.createBitmap(bitmap, x, y, size, size);
                }
            }
            return cropped;
        }

        /**
         * Loads the requested bitmap from the internal storage or, if it is missing there, from the backend
         *
         * @param params the image request
         */
        @SuppressWarnings({"ConstantConditions", "unused"})
        private Bitmap loadBitmap(ImageRequest... params) {
            Bitmap croppedBitmap = null;
            // Both the flag set in onCancelled and AsyncTask's own state are checked.
            if (!cancelled && !isCancelled()) {
                // Only the first request is handled; any further ones are ignored.
                final ImageRequest request = params[0];

                if (request != null && request.id != null) {
                    // One-element array so the anonymous callback can hand its bitmap back to this
                    // method. The network is used only when the file is missing and a connection
                    // was reported when the request was created. Otherwise the local branch runs,
                    // even for a missing file.
                    final Bitmap[] bitmapArray = new Bitmap[1];

                    //Check if the file exists in the storage - if not, request binary from server
                    if (!ImageFiles.fileExistsStorage(request.context, request.size, request.id) &&
                            request.networkAvailable) {
                        if (cancelled || isCancelled()) {
                            // Drops the Context so the request no longer holds it once the task
                            // stops.
                            request.context = null;
                            return croppedBitmap;
                        } else {
                            final RequestParams requestParams = new RequestParams();
                            // The requested pixel size is sent as the width and height parameters.
                            requestParams.put("width", request.size.x);
                            requestParams.put("height", request.size.y);

                            // Only a weak reference to the pending response is kept; onCancelled
                            // uses it to abort the download.
                            pendingRequest = new WeakReference<>(AndroidBackend.getInstance(request.context).
                                    getBinarySync(
                                            request.context,
                                            requestParams,
                                            baseUrl + request.id,
                                            new AuthCallback() {
                                                @Override
                                                public void onSuccess(int statusCode, byte[] result) {
                                                    if (!BitmapLoadTask.this.cancelled
                                                            && !BitmapLoadTask.this.isCancelled()) {
                                                        // The received bytes are written to storage first.
                                                        // decodeBitmapFromFile then decodes from that file
                                                        // and uses the bytes only to sniff the format.
                                                        BackendLoader.getLoader()
                                                                .writeBitmapToFile(result, request.id, request.context,
                                                                        request.size);
                                                        File targetFile = ImageFiles.getFile(request.context,
                                                                request.id, request.size);

                                                        //Try to decode the just received file into a bitmap
                                                        try {
                                                            bitmapArray[0] = decodeBitmapFromFile(targetFile, result,
                                                                    request.context, BitmapLoadTask.this);
                                                        } catch (FileNotFoundException e) {
                                                            AppLog.error("Imagefile does not exist on Filesystem ("
                                                                    + ImageFiles.getFileName(request.id,
                                                                    request.size) + ")", e, request.context);
                                                        } catch (Throwable t) {
                                                            AppLog.error("An error occurred while loading an image (" +
                                                                    ImageFiles.getFileName(request.id, request.size) +
                                                                    "): ", t, request.context);
                                                        } finally {
                                                            // The Context is released whether decoding succeeded
                                                            // or not.
                                                            request.context = null;
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(Exception ex) {
                                                    AppLog.error("Failed to load image for:" + request.id + ":", ex,
                                                            request.context);
                                                    request.context = null;
                                                }
                                            }));
                        }
                        // Read after getBinarySync has returned. It is null when the callback
                        // reported an error, skipped work because of cancellation, or did not set
                        // it.
                        Bitmap notCropped = bitmapArray[0];
                        croppedBitmap = cropToSquare(request.size.x, request.size.y, notCropped);
                    } else {
                        //Load the file from the filesystem
                        try {
                            //Try to decode the file
                            File file = ImageFiles.getFile(request.context, request.id, request.size,
                                    request.networkAvailable);

                            //Check if the file exists - if not, return a "null" bitmap
                            if (file != null && file.length() > 0) {
                                // Missing or empty files are skipped, leaving the result null.
                                Bitmap notCropped = decodeBitmapFromFile(file, null, request.context, this);
                                croppedBitmap = cropToSquare(request.size.x, request.size.y, notCropped);
                            }
                        } catch (FileNotFoundException e) {
                            AppLog.error("Imagefile does not exist on Filesystem (" + request.id + ")", e,
                                    request.context);
                        } catch (Throwable t) {
                            AppLog.error("An error occurred while loading an image (" +
                                    ImageFiles.getFileName(request.id, request.size) + "): ", t, request.context);
                        } finally {
                            request.context = null;
                        }
                    }
                }
            }
            return croppedBitmap;
        }

        /**
         * Executed in the background
         *
         * @param params the parameters of the task
         * @return the loaded bitmap or null
         */
        @Override
        protected Bitmap doInBackground(ImageRequest... params) {
            return loadBitmap(params);
        }

        /**
         * Manages cancellation
         */
        @Override
        protected void onCancelled() {
            // Clears the view, aborts the pending download and marks the task as cancelled, so the
            // background checks stop early.
            super.onCancelled();

            // Try to set an empty bitmap
            if (imageViewRef != null) {
                ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    imageView.setImageDrawable(null);
                }
            }

            // Try to cancel the pending download
            if (pendingRequest != null && pendingRequest.get() != null) {
                pendingRequest.get().cancel(true);
            }

            // Set cancellation
            cancelled = true;
        }

        /**
         * Executed on the ui-thread after the background task has finished. Sets the bitmap to the image view if
         * there is one.
         * <p/>
         * If it would result in a race condition to set the image, this method will abort the operation. If you have
         * animations in your app, you must set an expected tag that is {@link ImageView#setTag(Object)}. This will
         * prevent the ImageView to contain the wrong images on fast swiping/scrolling.
         *
         * @param bitmap the bitmap that the background task loaded or null.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Set it if the bitmap isn't null
            if (imageViewRef != null && bitmap != null) {
                // If the tag belongs to another load, nothing is set and the view keeps what it
                // shows.
                ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    // The tag is not an Integer, the tag has the expected value,
                    // or no tag is expected
                    if (!(imageView.getTag() instanceof Integer) ||
                            ((int) imageView.getTag() == (expectedTag) || expectedTag < 0)) {
                        imageView.setImageDrawable(null);

                        // The view is blanked first so the 150 ms fade-in starts from empty.
                        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                        fadeInAnimation.setDuration(150);

                        imageView.startAnimation(fadeInAnimation);
                        imageView.setImageBitmap(bitmap);

                        // The ImageView won't take part in anything else, so can also be cleared here
                        imageViewRef.clear();
                    }
                }
            }

            // If the bitmap is null, we want an empty bitmap
            if (bitmap == null && imageViewRef != null) {
                // A null result blanks a view that is still reachable, without checking the tag.
                // After a successful set the reference is already cleared, so this does nothing
                // then.
                ImageView imageView = imageViewRef.get();
                if (imageView != null) {
                    imageView.setImageBitmap(null);
                }
            }
        }

    }
}
