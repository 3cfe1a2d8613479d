/*
 * Downloads a promotional video by URL and saves its bytes into the local folder that matches a
 * given folder-type name. The file name comes from the URL, and the response handler writes the
 * bytes on success or logs the HTTP status and any backend error code on failure.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromotionVideoDownloadTask extends AsyncTask {

    /**
     * A weak reference so a pending download does not hold the context alive.
     */
    WeakReference<Context> contextRef;

    public PromotionVideoDownloadTask(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The caller must pass a String[] with at least two elements, the URL first and the
        // folder-type name second.
        String arguments[] = (String[]) params;

        // The first element in the array is the HTTP URL to the video
        final String downloadUrl = arguments[0];
        // The second is the folder type name
        final String folderType = arguments[1];
        // Resolved from the name before the request starts, and used later by the success
        // callback.
        final VideoStorage.VideoFolder type = VideoStorage.VideoFolder.getTypeByName(folderType);

        // Get video file name from URL
        final String videoFileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);

        // The file name passed to storage is the URL's last segment, e.g. "videos/promo.mp4" gives
        // "promo.mp4". doInBackground returns null right after this call; the outcome is handled
        // only inside the handler below.
        new ApiClient().getRaw(contextRef.get(), downloadUrl, null, null, false, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, byte[] buffer) {

                try {
                    AppLog.cinfo("Successfully downloaded new video.", contextRef.get());
                    // Any exception while writing is caught and logged, so a failed write does not
                    // reach the caller.
                    VideoStorage.writeVideoToInternalStorage(contextRef.get(), videoFileName, buffer, type);
                } catch (Exception e) {
                    AppLog.error("Could not write promotional video to file", e, contextRef.get());
                }
            }

            @Override
            public void onFailure(int statusCode, HttpHeaders headers, JSONObject errorResponse) {
                // Stays 0 when the error body is null, lacks "code", or holds JSON null there;
                // otherwise it takes the backend's numeric code.
                int code = 0;
                try {
                    if (errorResponse != null && errorResponse.has("code") && !errorResponse.get("code").equals(JSONObject.NULL)) {
                        code = errorResponse.getInt("code");
                    }
                } catch (JSONException e) {
                    AppLog.error("parsing Json", e, contextRef.get());
                }
                AppLog.error("Could not load video from url [" + code + "], HTTP code " + statusCode, downloadUrl, null, contextRef.get());
            }
        });

        return null;
    }
}
