/*
 * Plays one video from the URL in the starting intent on a surface, with a standard media
 * controller. onCreate sets the data source and registers for surface events; surfaceCreated
 * attaches the surface and starts async preparation; onPrepared sizes the surface to the video's
 * aspect ratio, hooks up the controller and starts playback. The activity itself is the
 * controller's player interface, passing each call to mediaPlayer and logging user play and pause.
 * Lifecycle callbacks reset, re-supply and finally release the player.
 */
package de.miralor.applike.activities;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.MediaController;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.miralor.applike.R;

import java.io.IOException;

import unnamed.AppLog;
import unnamed.BaseActivity;
import unnamed.CrashHandler;

public class VideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaController.MediaPlayerControl {
	/**
	 * Created in onCreate and released in onDestroy; every control method below uses it directly.
	 */
	private MediaPlayer mediaPlayer;
	private MediaController mediaController;

	@BindView(R.id.surfaceview)
	SurfaceView surfaceview;

	/**
	 * Taken from the intent's VideoAppId extra and used only in logged event names.
	 */
	private String videoAppId;
	private String videoUrl;

	/**
	 * Each flag makes its event be logged at most once for this activity instance.
	 */
	private boolean errorLogged = false;
	private boolean completionLogged = false;

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return mediaPlayer.getAudioSessionId();
	}

	@Override
	public int getBufferPercentage() {
		// Buffering progress is always reported as 0.
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mediaPlayer.getDuration();
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	@Override
	public void onBackPressed() {
		AppLog.logUserEvent("video_activity_on_back_pressed_user_wants_to_stop_video_for_" + videoAppId, this);
		super.onBackPressed();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!completionLogged) {
			AppLog.logUserEvent("video_activity_user_finished_video_for_" + videoAppId, this);
			completionLogged = true;
		}
		// The screen closes 2000 ms after playback ends, on a handler bound to the calling thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 2000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.loadConfig(this);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		setContentView(R.layout.activity_video);
        try {
            // A binding failure is only logged; surfaceview then stays null.
            ButterKnife.bind(this);
        } catch (Exception e) {
            AppLog.error("Error bindLayout ButterKnifeActivity", e, this);
        }

		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// An incoming user_event extra is logged as it is, before the video is set up.
			if (getIntent().hasExtra("user_event"))
				AppLog.logUserEvent(getIntent().getStringExtra("user_event"), this);

			videoUrl = getIntent().getExtras().getString("VideoUrl");
			videoAppId = getIntent().getExtras().getString("VideoAppId");

			mediaPlayer = new MediaPlayer();
			mediaController = new MediaController(this);

			// Preparation waits for the surface: registering this callback lets surfaceCreated
			// start it.
			surfaceview.getHolder().addCallback(this);
			mediaPlayer.setDataSource(videoUrl);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		} catch (Throwable t) {
			AppLog.wtf("Fatal error: could not create VideoActivity: ", t, this);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (!errorLogged) {
			AppLog.error("video_activity_media_player_on_error_what_" + what + "_extra_" + extra);
			errorLogged = true;
		}
		// Returning true marks the error as handled, so the player does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		float videoWidth = mediaPlayer.getVideoWidth();
		float videoHeight = mediaPlayer.getVideoHeight();
		// For a 1280 x 720 video on a 1080 x 1920 screen, 1.78 exceeds 0.5625, so the surface gets
		// width 1080 and height 1080 / 1.78, truncated to 607.
		float videoProportion = videoWidth / videoHeight;
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		float screenProportion = (float) screenWidth / (float) screenHeight;
		ViewGroup.LayoutParams lp = surfaceview.getLayoutParams();
		// The side that is relatively longer fills the screen, and the other is scaled to keep the
		// video's proportion.
		if (videoProportion > screenProportion) {
			lp.width = screenWidth;
			lp.height = (int) ((float) screenWidth / videoProportion);
		} else {
			lp.width = (int) (videoProportion * (float) screenHeight);
			lp.height = screenHeight;
		}
		surfaceview.setLayoutParams(lp);

		// The controller drives playback through this activity's control methods and shows itself
		// anchored to the surface.
		mediaController.setMediaPlayer(this);
		mediaController.setAnchorView(surfaceview);
		mediaController.setEnabled(true);

		mediaPlayer.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Reset returns the player to idle and clears its data source; onRestart sets it again.
		mediaPlayer.reset();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Set again after the reset in onStop, so the video is prepared once the surface is back.
		try {
			mediaPlayer.setDataSource(videoUrl);
		} catch (IOException e) {
			AppLog.error("Could not set the video again: ", e, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A surface destroyed after this must not reach the released player.
		surfaceview.getHolder().removeCallback(this);
		mediaPlayer.release();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch on the screen brings up the controller, and the event then goes on to the
		// default handling.
		mediaController.show();
		return super.onTouchEvent(event);
	}

	@Override
	public void pause() {
		// Pause and start requests from the controller are logged with the app id before reaching
		// the player.
		AppLog.logUserEvent("video_activity_user_wants_to_pause_video_for_" + videoAppId, this);
		mediaPlayer.pause();
	}

	@Override
	public void seekTo(int position) {
		mediaPlayer.seekTo(position);
	}

	@Override
	public void start() {
		AppLog.logUserEvent("video_activity_user_wants_to_play_video_for_" + videoAppId, this);
		mediaPlayer.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Every surface change hands the new holder to the player again.
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The display is attached before preparing, so the first frames go to this surface.
		mediaPlayer.setDisplay(holder);
		try {
			// Throws IllegalStateException when the player is not in a preparable state. That
			// happens if the surface is recreated after preparing.
			mediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			AppLog.error("Could not play video: ", e, this);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stopping on surface loss puts the player in the stopped state, from which it must be
		// prepared again before it can play.
		mediaPlayer.stop();
	}
}
