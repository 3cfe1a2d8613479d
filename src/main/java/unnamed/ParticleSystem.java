package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Simple particle system that emits bitmap particles inside a parent RelativeLayout and animates them with a ValueAnimator.
 */
public final class ParticleSystem
{
	// for the drawing
	private Random random;
	ParticleView drawingView;
	RelativeLayout parentView;
	private int parentWidth, parentHeight;

	// lists of active and idle particles
	ArrayList<Particle> activeParticles;
	ArrayList<Particle> idleParticles;

	// the main settings from the constructor
	private int particleCount;
	private long durationMillis, startDelayMillis;

	// settings for the emitter
	private int emitXMin, emitXMax, emitYMin, emitYMax;

	// set via setSpeedRange()
	private float speedMin, speedMax;
	private int speedAngleMin, speedAngleMax;

	// set via setFadeOut()
	int fadeStartAlpha, fadeEndAlpha; // not set via constructor, only setFadeOut adjusts it in order to have the alpha channel defined
	long fadeStartTime, fadeEndTime;
	float fadeDuration, fadeAlphaDelta;
	Interpolator fadeInterpolator;

	// set via setAcceleration()
	private float accelerationMin, accelerationMax;
	private int angleMin, angleMax;

	// set via setScaleRange()
	private float scaleMin, scaleMax;

	// set via setRotationSpeedRange()
	private float rotationSpeedMax, rotationSpeedMin;

	/**
	 * Builds particleCount idle particles from one bitmap; nothing moves until oneShot is called.
	 * The drawable must be a BitmapDrawable. If the drawable or its bitmap is null, no particles
	 * are created and oneShot fails.
	 */
	public ParticleSystem(Activity pActivity, RelativeLayout pParentViewGroup, int pParentViewGroupWidth, int pParentViewGroupHeight, int pDrawableResourceID, int pTotalParticleCount,
			long pDurationMillis, long pStartDelayMillis)
	{
		AppLog.verbose("ParticleSystem");

		this.random = new Random();
		Resources resources = pActivity.getResources();

		// ----- set the parent view and its size -----
		this.parentView = pParentViewGroup;
		this.parentWidth = parentView.getWidth();
		this.parentHeight = parentView.getHeight();
		AppLog.verbose("parentViewWidth: " + this.parentWidth + " | parentViewHeight: " + this.parentHeight);

		// the width and height are not defined if the view has not been laid out yet, so use the given size then
		if (parentWidth <= 0) {
			// The given height is used only when the width is unknown. A measured width keeps the
			// measured height, even if that height is 0.
			parentWidth = pParentViewGroupWidth;
			parentHeight = pParentViewGroupHeight;
		}

		// ----- easy assignments -----
		this.particleCount = pTotalParticleCount;
		this.activeParticles = new ArrayList<>();
		this.idleParticles = new ArrayList<>();

		// set the timing
		this.durationMillis = pDurationMillis;
		this.startDelayMillis = pStartDelayMillis;

		// location of the parent in the window
		int offset[] = new int[2];
		parentView.getLocationInWindow(offset);

		// ----- get bitmap from drawable and fill the idle particles -----
		Drawable drawable = resources.getDrawable(pDrawableResourceID);
		if (drawable != null) {
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			if (bmp != null) {
				for (int i = 0; i < particleCount; i++) {
					// All particles share the same Bitmap instance.
					idleParticles.add(new Particle(bmp));
				}
			}
		}
	}

	/**
	 * Runs once per instance: it takes particleCount particles from the idle list, and the end and
	 * cancel listeners drop that list.
	 */
	private void start(Interpolator pInterpolator, int pEmiterPosition)
	{
		// ----- figure out where to emit the particles from -----
		if (hasFlag(pEmiterPosition, Gravity.LEFT)) {
			emitXMin = emitXMax = 0;
		}
		else if (hasFlag(pEmiterPosition, Gravity.RIGHT)) {
			emitXMin = emitXMax = parentWidth;
		}
		else if (hasFlag(pEmiterPosition, Gravity.CENTER_HORIZONTAL)) {
			emitXMin = emitXMax = parentWidth / 2;
		}
		else {
			// No single horizontal Gravity value matched, which includes combined values such as
			// TOP | LEFT, so particles emit anywhere across the width.
			emitXMin = 0;
			emitXMax = parentWidth;
		}

		// hasFlag tests equality, so one Gravity value sets one axis only. Gravity.TOP puts y at 0
		// while x still spans the full width.
		if (hasFlag(pEmiterPosition, Gravity.TOP)) {
			emitYMin = emitYMax = 0;
		}
		else if (hasFlag(pEmiterPosition, Gravity.BOTTOM)) {
			emitYMin = emitYMax = parentHeight;
		}
		else if (hasFlag(pEmiterPosition, Gravity.CENTER_VERTICAL)) {
			emitYMin = emitYMax = parentHeight / 2;
		}
		else {
			emitYMin = 0;
			emitYMax = parentHeight;
		}
		AppLog.verbose("mEmiterXMin: " + emitXMin + " | mEmiterXMax: " + emitXMax);
		AppLog.verbose("mEmiterYMin: " + emitYMin + " | mEmiterYMax: " + emitYMax);

		// ----- initiate the particles -----
		for (int i = 0; i < particleCount; i++) {
			// grab an idle particle
			Particle p = idleParticles.remove(0);

			// get the acceleration
			// 1. select a random angle and convert it to radians
			float angle = (angleMax == angleMin) ? angleMin : angleMin + random.nextInt(angleMax - angleMin);
			// angleMin must not exceed angleMax, since nextInt needs a positive bound, and
			// setAcceleration does not reorder them. Example: 90 degrees is 1.571 rad, giving cos
			// 0 and sin 1, so the acceleration points straight down because screen y grows
			// downward.
			angle = (float) (angle * Math.PI / 180);
			// 2. randomly select a velocity
			float velocity = accelerationMin + (random.nextFloat() * (accelerationMax - accelerationMin));
			// convert to cartesian and assign
			p.mAccelerationX = (float) (velocity * Math.cos(angle));
			p.mAccelerationY = (float) (velocity * Math.sin(angle));
			// get the rotation speed
			p.mRotationSpeed = rotationSpeedMin + (random.nextFloat() * (rotationSpeedMax - rotationSpeedMin));
			// get the scale
			p.mScale = scaleMin + (random.nextFloat() * (scaleMax - scaleMin));

			// get the initial speed
			// 1. randomly select a final speed
			float speed = speedMin + (random.nextFloat() * (speedMax - speedMin));
			// 2. get the angle range within the angle interval to apply
			float speedAngle = (speedAngleMax == speedAngleMin) ? speedAngleMin : speedAngleMin + random.nextInt(speedAngleMax - speedAngleMin);
			// 3. convert to radians
			speedAngle = (float) (speedAngle * Math.PI / 180);
			// 4. convert to cartesian and assign as speed
			p.mSpeedX = (float) (speed * Math.cos(speedAngle));
			p.mSpeedY = (float) (speed * Math.sin(speedAngle));

			// get the random starting position
			int x = randomBetween(emitXMin, emitXMax);
			// randomBetween never returns max: with a width of 1080, x falls between 0 and 1079.
			int y = randomBetween(emitYMin, emitYMax);
			p.configure(durationMillis, x, y);

			// add the particle to active list
			activeParticles.add(p);
		}

		// create the drawing view
		drawingView = new ParticleView(parentView);
		drawingView.setParticles(activeParticles);
		parentView.addView(drawingView);

		AppLog.verbose("mDrawingView.getWidth(): " + drawingView.getWidth());
		AppLog.verbose("mDrawingView.getHeight(): " + drawingView.getHeight());

		// Starts the animation
		AppLog.verbose("Initialising Animator");
		// With the LinearInterpolator from oneShot, the animated value equals the elapsed
		// milliseconds, for example 500 at the midpoint of a 1000 ms run. The fade times are
		// compared against this value and it is passed to update, so a different interpolator
		// changes their timing.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) durationMillis);
		valueAnimator.setStartDelay((int) startDelayMillis);
		valueAnimator.setDuration(durationMillis);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public final void onAnimationUpdate(ValueAnimator animation)
			{
				int valueAnimation = (Integer) animation.getAnimatedValue();
				// The iterator lets finished particles be removed during the loop without a
				// ConcurrentModificationException.
				Iterator<Particle> iterator = activeParticles.iterator();
				while (iterator.hasNext()) {
					Particle p = iterator.next();
					// use the alpha animation if set
					if (valueAnimation < fadeStartTime) {
						// setFadeOut must run before oneShot, since only it sets the
						// fadeInterpolator used below.
						p.mAlpha = fadeStartAlpha;
					}
					else if (valueAnimation > fadeEndTime) {
						p.mAlpha = fadeEndAlpha;
					}
					else {
						// to avoid divide by 0 error just an approximation in this case
						if (fadeDuration == 0) {
							fadeDuration = 0.001f;
						}
						// the input fraction is now the progress between the start and end times, instead of 0-1 over the
						// entire animation duration
						float interpolation = fadeInterpolator.getInterpolation(1f * (valueAnimation - fadeStartTime) / fadeDuration);
						// Example: duration 2000 and setFadeOut(500). At value 1750 the linear
						// fraction is 0.5, so alpha becomes (int)(255 - 127.5) = 127.
						p.mAlpha = (int) (fadeStartAlpha + (interpolation * fadeAlphaDelta));
					}

					// update the actual position of the particle, and remove it from the active list if needed
					if (!p.update(valueAnimation)) {
						// A particle whose update returns false stops being drawn, because the
						// view draws this same list.
						iterator.remove();
						idleParticles.add(p);
					}
				}

				// the onDraw bound to this view will be called in the UI thread
				drawingView.postInvalidate();
			}
		});
		valueAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationCancel(Animator animation)
			{
				parentView.removeView(drawingView); // remove the drawing view from the parent
				drawingView = null;
				parentView.postInvalidate(); // force a redraw
				idleParticles = null;
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				parentView.removeView(drawingView); // remove the drawing view from the parent
				drawingView = null;
				parentView.postInvalidate(); // force a redraw
				idleParticles = null;
			}

			@Override
			public void onAnimationStart(Animator animation)
			{
				for (int i = 0; i < activeParticles.size(); i++) {
					activeParticles.get(i).init();
				}
			}
		});
		valueAnimator.setInterpolator(pInterpolator);
		AppLog.verbose("Starting Animator");
		valueAnimator.start();
	}

	/** Tests if the value equals the given flag. */
	private static boolean hasFlag(int pBitmask, int pFlag)
	{
		return (pBitmask == pFlag);
	}

	private int randomBetween(int min, int max)
	{
		// Returns a value from min to max - 1; a max below min makes nextInt throw.
		return (min == max) ? min : min + random.nextInt(max - min);
	}

	/**
	 * Activates a single burst that lasts the duration given in the constructor
	 * 
	 * @param pEmiterPosition
	 *    the position of the emitter as a single Gravity value (for example Gravity.TOP)
	 */
	public final void oneShot(int pEmiterPosition)
	{
		start(new LinearInterpolator(), pEmiterPosition);
	}

	/**
	 * Configures a random acceleration between the given values and angles (in degrees).
	 */
	public final ParticleSystem setAcceleration(float pMinimumAcceleration, float pMaximumAcceleration, int pAngleTowardsXInDegreesFrom, int pAngleTowardsXInDegreesTo)
	{
		this.accelerationMin = pMinimumAcceleration;
		this.accelerationMax = pMaximumAcceleration;
		this.angleMin = pAngleTowardsXInDegreesFrom;
		this.angleMax = pAngleTowardsXInDegreesTo;
		return this;
	}

	/**
	 * Change the fade-out duration to end before the time-to-live of the particles.
	 */
	public final ParticleSystem setFadeOut(long millis, Interpolator interpolator)
	{
		// define the alpha of start and end
		this.fadeStartAlpha = 255;
		this.fadeEndAlpha = 0;

		// define when it should start and end to change
		fadeStartTime = durationMillis - millis;
		// Depends on durationMillis from the constructor. Duration 2000 and millis 500 give a fade
		// from 1500 to 2000 with a delta of -255.
		fadeEndTime = durationMillis;
		fadeDuration = fadeEndTime - fadeStartTime;
		fadeAlphaDelta = fadeEndAlpha - fadeStartAlpha;

		fadeInterpolator = interpolator;
		return this;
	}

	/** Configures a range of initial rotation speeds for particles. */
	public final ParticleSystem setRotationSpeedRange(float pMinimumRotationSpeed, float pMaximumRotationSpeed)
	{
		rotationSpeedMin = pMinimumRotationSpeed;
		rotationSpeedMax = pMaximumRotationSpeed;
		return this;
	}

	/** Configures a range of initial scale for particles. */
	public final ParticleSystem setScaleRange(float pMinimumScale, float pMaximumScale)
	{
		scaleMin = pMinimumScale;
		scaleMax = pMaximumScale;
		return this;
	}

	/**
	 * Configures an initial speed between the given angles. Angles below 360 are taken modulo 360, larger ones are capped at 360
	 */
	public final ParticleSystem setSpeedRange(float pMinimumSpeed, float pMaximumSpeed, int pMinimumAngleTowardsXInDegrees, int pMaximumAngleTowardsXInDegrees)
	{
		speedMin = pMinimumSpeed;
		speedMax = pMaximumSpeed;
		speedAngleMin = pMinimumAngleTowardsXInDegrees;
		speedAngleMax = pMaximumAngleTowardsXInDegrees;

		// make sure they are in the proper range
		speedAngleMin = (speedAngleMin < 360) ? speedAngleMin % 360 : 360;
		// Java's % keeps the sign, so -90 stays -90. Any value of 360 or more becomes 360: 400 and
		// 720 both give 360.
		speedAngleMax = (speedAngleMax < 360) ? speedAngleMax % 360 : 360;

		// if they are in wrong order
		if (speedAngleMin > speedAngleMax) {
			// The swap gives nextInt in start a positive bound.
			int temp = speedAngleMin;
			speedAngleMin = speedAngleMax;
			speedAngleMax = temp;
		}

		return this;
	}

}
