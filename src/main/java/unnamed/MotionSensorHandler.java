package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for the movement sensors. It can be checked to see whether the user did check the phone.
 */
public final class MotionSensorHandler implements SensorEventListener {
    /**
     * Shared instance.
     */
    private static volatile MotionSensorHandler instance;
    /**
     * previous accelerometer data.
     */
    private float accelerometerValues[];
    // runtime data.
    /**
     * if true, the user has moved the phone.
     */
    private boolean playing;
    /**
     * Previous accelerometer data.
     */
    private volatile float previousAccel[] = {0.0f, 0.0f, 0.0f};
    /**
     * the registered sensors.
     */
    private List<Sensor> sensors = new ArrayList<>();
    /**
     * manager of the sensors.
     */
    private final SensorManager sensorManager;
    /**
     * previous magnetometer data.
     */
    private float magneticValues[];
    /**
     * azimuth (compass direction), NaN until the first one is measured.
     */
    private volatile float azimuth = Float.NaN;
    /**
     * shake level.
     */
    private float shakeLevel;
    /**
     * if true, missing sensors are warned about at the next registration.
     */
    private boolean warnMissingSensors;
    /**
     * if true, the magnetmeter is available.
     */
    private boolean hasMagnetometer;
    /**
     * if true, the accelerometer is available.
     */
    private boolean hasAccelerometer;


    /**
     * sensors stays an empty list when no SensorManager is available, so registerListener then
     * does nothing.
     */
    private MotionSensorHandler(final Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashRestarter(context));
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // TYPE_ALL lists every sensor. registerListener later picks out only the accelerometer
            // and the magnetometer.
            this.sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        }
        this.hasAccelerometer = false;
        this.hasMagnetometer = false;
        this.playing = false;
        this.warnMissingSensors = true;
    }


    /**
     * Shared instance of the movement sensor handler.
     *
     * @param context
     *        A valid application {@link Context}
     * @return shared instance of the self
     */
    public static MotionSensorHandler getHandler(final Context context) {
        // Created on first use. Later calls ignore their context and return the first instance.
        if (instance == null) {
            instance = new MotionSensorHandler(context);
        }
        return instance;
    }


    /**
     * Used to check whether the user might have interacted with the phone.
     *
     * @return true, if the user has moved the phone
     */
    public final boolean isPlaying() {
        return playing;
    }


    /**
     * Will be called if the accuracy of the sensors change.
     *
     * @param sensor
     *        The sensor that noticed the change
     * @param accuracy
     *        unused
     */
    @Override
    public final void onAccuracyChanged(final Sensor sensor, int accuracy) {
    }

    /**
     * Detects from the sensor changes whether the device was moved.
     *
     * @param event
     *         The detected change
     */
    @Override
    public final void onSensorChanged(final SensorEvent event) {
        boolean shaken = false, turned = false;
        // accelerometer
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) { // shake/accel
            accelerometerValues = event.values;
            final float[] currentAccel = event.values;
            final float x = currentAccel[0] * currentAccel[0];
            final float y = currentAccel[1] * currentAccel[1];
            final float z = currentAccel[2] * currentAccel[2];
            final float px = previousAccel[0] * previousAccel[0];
            final float py = previousAccel[1] * previousAccel[1];
            final float pz = previousAccel[2] * previousAccel[2];
            // This is the difference between the two magnitudes, not the magnitude of the
            // difference. Example: previous (0,0,9.8), current (0,3,9.8) gives 10.249 - 9.8 =
            // 0.449. Without a previous reading (0,0,0) the first one is only stored.
            final float accelDelta = px + py + pz == 0 ? 0 : (float) Math.sqrt(x + y + z) - (float) Math.sqrt(px + py + pz); // vectors of 3D floats
            // Each event keeps 90% of the old level and adds the new delta. A single jump of 0.449
            // gives 0.449 > 0.4, which counts as movement. Negative deltas pull the level down.
            shakeLevel = shakeLevel * 0.9f + accelDelta;
            shaken = (shakeLevel > 0.4f);
            if (shaken) {
                if (AppConstants.DEVELOP_MODE) {
                    AppLog.verbose("Accel: " + shakeLevel);
                }
            }
            if (shaken) {
                // playing only ever becomes true here. It returns to false only through
                // setPlaying(false) or unregisterListener.
                playing = true;
            }
            // Copies the values into its own array instead of keeping a reference to event.values.
            System.arraycopy(currentAccel, 0, previousAccel, 0, 3);
        }
        // magnetometer
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticValues = event.values;
        }
        // Needs both sensors registered and a fresh reading from each since the last successful
        // orientation update.
        if (accelerometerValues != null && magneticValues != null && hasMagnetometer && hasAccelerometer) {
            final float[] R = new float[9];
            final float[] I = new float[9];
            // When this returns false, both readings are kept and retried with the next event.
            boolean azimuthDetected = SensorManager.getRotationMatrix(R, I, accelerometerValues, magneticValues);
            if (azimuthDetected) {
                final float[] values = new float[3];
                SensorManager.getOrientation(R, values);
                float newAzimuth = values[0];
                // Rounds to three decimals in radians, e.g. 1.23456 becomes 1.235.
                newAzimuth = Math.round(newAzimuth * 1000.0f) / 1000.0f;
                // Azimuth lies in -π..π, so a delta across that boundary is taken the short way
                // round. The first value is compared against NaN, which counts as no movement.
                float delta = Math.abs(azimuth - newAzimuth);
                if (delta > Math.PI) {
                    delta = (float) (2 * Math.PI) - delta;
                }
                azimuth = newAzimuth;
                // 0.11 rad is about 6.3 degrees.
                if (delta > 0.11f) {
                    turned = true;
                }
                if (AppConstants.DEVELOP_MODE) {
                    if (delta > 0.11f) {
                        AppLog.verbose("Azimuth delta: " + delta);
                    }
                }
                if (turned) {
                    playing = true;
                }
                // Clearing both readings forces a new pair before the next azimuth comparison.
                accelerometerValues = null;
                magneticValues = null;
            }
        }
    }

    /**
     * As soon as it makes sense to use the device, the registerListener should be called.
     */
    @SuppressWarnings("deprecation")
    public final void registerListener() {
        for (final Sensor sensor : sensors) {
            switch (sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    hasAccelerometer = true;
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    hasMagnetometer = true;
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    break;
                default:
                    break;
            }
        }
        if (!hasMagnetometer) {
            if (warnMissingSensors) {
                AppLog.warn("No Magnetic Field Detection Sensor found");
            }
        }
        if (!hasAccelerometer) {
            if (warnMissingSensors) {
                AppLog.warn("No Accelerometer Detection Sensor found");
            }
        }
        // Missing-sensor warnings are logged once. Only unregisterListener turns them on again.
        if (warnMissingSensors) {
            warnMissingSensors = false;
        }
    }

    /**
     * Used to set the playing variable from the outside.
     *
     * @param playing
     *        Playing status to set the handler to
     */
    public final void setPlaying(final boolean playing) {
        this.playing = playing;
    }

    /**
     * Always unregister when the usage measuring is over.
     */
    @SuppressWarnings("deprecation")
    public final void unregisterListener() {
        // Resets flags, shakeLevel, azimuth and the previous acceleration. The last raw readings
        // are kept.
        hasMagnetometer = false;
        hasAccelerometer = false;
        this.playing = false;
        shakeLevel = 0;
        azimuth = Float.NaN;
        warnMissingSensors = true;
        previousAccel = new float[]{0.0f, 0.0f, 0.0f};
        if (sensors != null) {
            for (final Sensor sensor : sensors) {
                switch (sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        sensorManager.unregisterListener(this, sensor);
                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        sensorManager.unregisterListener(this, sensor);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
