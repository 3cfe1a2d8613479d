/*
 * Holds the motion state of one drawn bitmap, whose package-visible speed, acceleration, rotation,
 * scale and alpha fields are set from outside. configure must come before init, because init
 * copies the start position that configure computes. After that, update is called with the elapsed
 * milliseconds before each draw, and update returning false marks the particle as expired.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One particle of a {@link ParticleSystem}: a bitmap that leaves its start position with the speed
 * and acceleration the system gives it (pixels per millisecond), turns by its rotation speed
 * (degrees per second) and is drawn with the scale and alpha the system sets.
 */
final class Particle {

    float mSpeedX, mSpeedY, mAccelerationX, mAccelerationY, mRotationSpeed;
    float mScale = 1f;
    int mAlpha = 255;

    private final Bitmap image;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint();
    private float initialX, initialY, currentX, currentY, rotation;
    private long timeToLive;

    Particle(Bitmap image) {
        this.image = image;
    }

    /**
     * Sets the lifetime and the start position, which becomes the centre of the bitmap.
     */
    void configure(long timeToLive, int x, int y) {
        this.timeToLive = timeToLive;
        // Stores the top-left corner: a 20×20 bitmap configured at (100, 50) gets the corner (90,
        // 40).
        initialX = x - image.getWidth() / 2f;
        initialY = y - image.getHeight() / 2f;
    }

    /**
     * Puts the particle back to its start, unturned and fully opaque.
     */
    void init() {
        currentX = initialX;
        currentY = initialY;
        rotation = 0;
        mAlpha = 255;
    }

    /**
     * Moves the particle to the given time since the start; false once its lifetime is over.
     */
    boolean update(long millis) {
        // A time equal to timeToLive still counts as alive; only a later time expires.
        if (millis > timeToLive) {
            return false;
        }
        // Position is start + speed·t + acceleration·t² with t in ms. For example, speed 0.1,
        // acceleration 0.0001 and t = 100 give 10 + 1 = 11 px from the start.
        currentX = initialX + mSpeedX * millis + mAccelerationX * millis * millis;
        currentY = initialY + mSpeedY * millis + mAccelerationY * millis * millis;
        // Degrees per second times seconds, so 90 at 500 ms gives 45 degrees.
        rotation = mRotationSpeed * millis / 1000f;
        return true;
    }

    void draw(Canvas canvas) {
        float centerX = image.getWidth() / 2f;
        float centerY = image.getHeight() / 2f;
        matrix.reset();
        // Rotation and scale pivot on the bitmap centre before the translate, so the bitmap turns
        // and grows in place and then moves to its current corner.
        matrix.postRotate(rotation, centerX, centerY);
        matrix.postScale(mScale, mScale, centerX, centerY);
        matrix.postTranslate(currentX, currentY);
        paint.setAlpha(mAlpha);
        canvas.drawBitmap(image, matrix, paint);
    }
}
