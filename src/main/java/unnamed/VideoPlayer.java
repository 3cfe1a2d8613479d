package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import de.miralor.applike.activities.VideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * Plays a video on a TextureView, setting up the media player once a surface is available and releasing it when the surface is destroyed
 */
public final class VideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener {

    /**
     * Sentinel value for videoUrl meaning "play videoFile or rawResId". A remote URL equal to this
     * string would be treated as local.
     */
    public static final String LOCAL_VIDEO = "LOCAL_VIDEO";
    private boolean looping = false;
    private Context context;
    private TextureView textureView;
    private String videoUrl = LOCAL_VIDEO;
    private MediaPlayer mediaPlayer;
    private List<String> reportedErrors = new ArrayList<>();
    /**
     * Raw resource ID of the local video
     */
    @RawRes private int rawResId;
    private File videoFile = null;
    /**
     * Indicates if currently a video is set up in the {@link #mediaPlayer}.
     */
    private boolean prepared = false;
    /**
     * Indicates, that the video player is starting the video right now.
     */
    private boolean starting = false;

    /**
     * The app id of the video to play, passed on to the full screen video activity.
     */
    private String videoAppId;
    @Nullable
    private CompletionListener completionListener;

    /**
     * Creates a new video player for a local raw resource video.
     *
     * @param context         The application context.
     * @param rawResId        The raw resource ID of the local video
     * @param textureView     TextureView where the media player should output to
     * @param looping         whether the video should be started again and again
     */
    public VideoPlayer(Context context, @RawRes int rawResId, TextureView textureView, boolean looping) {
        // This form takes no completion listener, so onCompletion does nothing.
        this.looping = looping;
        this.rawResId = rawResId;
        this.context = context;
        this.textureView = textureView;
    }

    /**
     * Creates a new video player for a locally cached video.
     *
     * @param context         The application context
     * @param videoFile       Local video file if video is locally cached
     * @param textureView     TextureView where the media player should output to
     * @param looping         whether the video should be started again and again
     */
    public VideoPlayer(Context context, File videoFile, TextureView textureView, boolean looping, @Nullable CompletionListener completionListener) {
        this.looping = looping;
        this.videoFile = videoFile;
        this.context = context;
        this.textureView = textureView;
        this.completionListener = completionListener;
    }

    /**
     * Creates a new video player for the given video location.
     *
     * @param videoUrl        Url of the video to play
     * @param videoAppId      The app id of the video
     * @param textureView     TextureView where the media player should output to
     * @param context         The application context
     * @param completionListener The callback to execute on completion of the video.
     */
    public VideoPlayer(String videoUrl, String videoAppId, TextureView textureView, Context context, @Nullable CompletionListener completionListener) {
        // videoUrl replaces LOCAL_VIDEO here. The looping flag is never applied in this form,
        // since setLooping runs only for local sources.
        this.videoUrl = videoUrl;
        this.videoAppId = videoAppId;
        this.textureView = textureView;
        this.context = context;
        this.completionListener = completionListener;
    }

    /**
     * Prepared the mediaplayer to play the given video.
     *
     * @param surfaceTexture Holds the surfaceTexture data to draw the video onto
     */
    private void prepareMediaPlayer(SurfaceTexture surfaceTexture) {
        try {
            // Cleared only in play() after start(). It stays true if setup throws or preparation
            // never finishes.
            this.starting = true;

            // A player from an earlier call that is still preparing, or whose setup failed, is
            // released before it is replaced.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(this);

            if (videoUrl.equals(LOCAL_VIDEO)) {
                if (videoFile != null) {
                    mediaPlayer.setDataSource(videoFile.getAbsolutePath());
                } else {
                    AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(rawResId);
                    if (assetFileDescriptor == null) {
                        // Returning here leaves the player without a data source. prepareAsync is
                        // never called, so onPrepared never fires.
                        return;
                    }
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    // The player keeps its own copy of the descriptor.
                    assetFileDescriptor.close();
                }
                mediaPlayer.setLooping(looping);
            } else {
                mediaPlayer.setDataSource(videoUrl);
            }

            mediaPlayer.setOnCompletionListener(this);

            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            surface.release();

            mediaPlayer.setOnPreparedListener(this);
            // Returns at once; onPrepared later sizes the view and starts playback.
            mediaPlayer.prepareAsync();
        } catch (Throwable e) {
            // Any setup failure is only logged; the caller gets no signal.
            AppLog.error("Error while setting up mediaPlayer: ", e);
        }
    }


    public final boolean isPlaying() {
        return (mediaPlayer != null && mediaPlayer.isPlaying());
    }

    public final boolean isStarting() {
        return starting;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        String error = "MediaPlayer error: (" + what + "," + extra + ")";
        // Each distinct (what,extra) pair is logged once per player. For example, "(1,2)" arriving
        // ten times produces a single log entry.
        if (!reportedErrors.contains(error)) {
            reportedErrors.add(error);
            AppLog.error(error, "videoUrl: " + videoUrl, null, null);
        }
        // Returning false makes MediaPlayer call onCompletion next, so the completion listener
        // also fires after an error.
        return false;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        try {
            // Set before play(), which only starts a player whose prepared flag is true.
            prepared = true;
            final int videoHeight = mp.getVideoHeight();
            final int videoWidth = mp.getVideoWidth();
            float ratio = (float) videoHeight / (float) videoWidth;
            // Keeps the video's aspect ratio at the view's current width. For example, a 1920x1080
            // video gives ratio 0.5625; in a 1080 px wide view that yields height 607.
            final int newHeight = (int) ((float) textureView.getWidth() * ratio);
            textureView.setVisibility(View.VISIBLE);
            textureView.getLayoutParams().height = newHeight;
            textureView.requestLayout();

            play(textureView);
        } catch (Throwable error) {
            AppLog.error("Error trying to play video: ", error);
        }
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        prepareMediaPlayer(surface);
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) {
            // The player is dropped here, so a later play() builds a new one through
            // prepareMediaPlayer.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
        return false;
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public final void pause() {
        // Skips pause() when the player is not currently playing.
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.pause();
        }
    }

    // Start playing only if the player was prepared, otherwise set it up on the surface first
    public final void play(TextureView textureView) {
        if (mediaPlayer != null && prepared) {
            AppLog.debug("Start media player with videoUrl: " + videoUrl);

            mediaPlayer.start();

            starting = false;
            // A portrait video (height greater than width) also opens VideoActivity. The inline
            // player has already started by then. For the local forms, the extras are LOCAL_VIDEO
            // and null.
            isFullScreen = mediaPlayer.getVideoHeight() > mediaPlayer.getVideoWidth();
            if (isFullScreen) {
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("VideoUrl", videoUrl);
                intent.putExtra("VideoAppId", videoAppId);
                context.startActivity(intent);
            }
        } else {
            // Without a usable player: prepare now if the surface already exists, otherwise wait
            // for onSurfaceTextureAvailable.
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            if (surfaceTexture != null) {
                prepareMediaPlayer(surfaceTexture);
            } else {
                textureView.setSurfaceTextureListener(this);
            }
        }
    }

    /**
     * After this, play() sets up a new player from scratch.
     */
    public final void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    /**
     * Indicates, that this video will be in full screen after starting
     */
    public boolean isFullScreen = false;

    /**
     * Callback interface to observe the video completion.
     */
    public interface CompletionListener {

        /**
         * Will be called when the video is completed.
         */
        void onCompletion();
    }
}
