package com.lorratia.skysafari;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Device orientation for the compass mode. The accelerometer and magnetometer give an absolute
 * but noisy orientation (accMagOrientation); where there is a gyroscope, its rates are integrated
 * and blended with that one in a complementary filter (fusedOrientation): the gyroscope for the
 * quick changes, the accelerometer and magnetometer for the long-term drift. Both hold azimuth,
 * pitch and roll in radians as SensorManager.getOrientation gives them. Each accelerometer event
 * also tells the main screen that gravity changed, for the tilt-to-compass gesture.
 */
public class SensorFusion implements SensorEventListener {

    // Weight of the gyroscope in the blend; the rest goes to the accelerometer and magnetometer.
    private static final float FILTER_COEFFICIENT = 0.98f;
    /**
     * Sensor event timestamps are in nanoseconds; this converts them to seconds.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;

    private SkySafariActivity skySafari;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private Sensor gyroscope;

    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    private boolean magnetometerInitialized;
    private boolean accMagInitialized;
    private float[] accMagMatrix = new float[9];

    // Rotation integrated from the gyroscope; null until it starts from the accMag orientation.
    private float[] gyroMatrix;
    private float[] gyroOrientation = new float[3];
    private long gyroTimestamp;

    public boolean accelerometersInitialized;
    public boolean hasGyroscope;
    public float[] accMagOrientation = new float[3];
    public float[] fusedOrientation = new float[3];

    public SensorFusion(SkySafariActivity skySafari) {
        this.skySafari = skySafari;
        sensorManager = (SensorManager) skySafari.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // Without a gyroscope, fusedOrientation is never updated and only accMagOrientation
        // follows the device.
        hasGyroscope = gyroscope != null;
    }

    /**
     * Listens to the sensors at the given SensorManager rate (SENSOR_DELAY_...), replacing any
     * earlier registration.
     */
    public void registerListeners(int rate) {
        // Unregistering first means a second call does not deliver every event twice. It also
        // restarts the gyroscope integration.
        unregisterListeners();
        if (accelerometer != null)
            sensorManager.registerListener(this, accelerometer, rate);
        if (magnetometer != null)
            sensorManager.registerListener(this, magnetometer, rate);
        if (gyroscope != null)
            sensorManager.registerListener(this, gyroscope, rate);
    }

    public void unregisterListeners() {
        sensorManager.unregisterListener(this);
        // The gyroscope starts again from the accMag orientation after a pause.
        gyroMatrix = null;
        gyroTimestamp = 0;
    }

    /**
     * True when the screen faces the ground: gravity then points out of the screen's front.
     */
    public boolean isDeviceFacingDown() {
        // For example, a device lying face up reads about +9.8 on z, and face down about -9.8.
        return gravity[2] < 0;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
        case Sensor.TYPE_ACCELEROMETER:
            // The values are copied because the system may reuse the event's array.
            System.arraycopy(event.values, 0, gravity, 0, 3);
            accelerometersInitialized = true;
            computeAccMagOrientation();
            // Called on every accelerometer event, even before the magnetometer has reported.
            skySafari.gravityChanged();
            break;
        case Sensor.TYPE_MAGNETIC_FIELD:
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            magnetometerInitialized = true;
            computeAccMagOrientation();
            break;
        case Sensor.TYPE_GYROSCOPE:
            integrateGyroscope(event);
            break;
        }
    }

    private void computeAccMagOrientation() {
        if (accelerometersInitialized && magnetometerInitialized
                && SensorManager.getRotationMatrix(accMagMatrix, null, gravity, geomagnetic)) {
            SensorManager.getOrientation(accMagMatrix, accMagOrientation);
            accMagInitialized = true;
        }
    }

    /**
     * Turns the rotation rates of one gyroscope event into a rotation over the time since the
     * previous one, applies it to gyroMatrix, and blends the result with accMagOrientation.
     */
    private void integrateGyroscope(SensorEvent event) {
        // Integration needs a starting orientation, so gyroscope events are ignored until one
        // exists.
        if (!accMagInitialized)
            return;

        if (gyroMatrix == null) {
            // The first event only sets the start and the timestamp, since there is no time step
            // yet.
            gyroMatrix = accMagMatrix.clone();
            gyroTimestamp = event.timestamp;
            return;
        }

        float dt = (event.timestamp - gyroTimestamp) * NS2S;
        gyroTimestamp = event.timestamp;

        float wx = event.values[0];
        float wy = event.values[1];
        float wz = event.values[2];
        float rate = (float) Math.sqrt(wx * wx + wy * wy + wz * wz);
        // When the device is still, this avoids dividing by zero; the angle is then about 0
        // anyway.
        if (rate > 1.0e-9f) {
            wx /= rate;
            wy /= rate;
            wz /= rate;
        }
        // Rotation of angle rate*dt about the axis (wx, wy, wz), as a unit quaternion.
        float halfAngle = rate * dt / 2.0f;
        float sinHalf = (float) Math.sin(halfAngle);
        // The layout is (x, y, z, w). For example, 0.5 rad/s over 0.02 s turns 0.01 rad, so
        // halfAngle is 0.005.
        float[] deltaVector = { sinHalf * wx, sinHalf * wy, sinHalf * wz, (float) Math.cos(halfAngle) };
        float[] deltaMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(deltaMatrix, deltaVector);

        // Rates are measured in the device's own axes, so the step goes on the right.
        gyroMatrix = multiply(gyroMatrix, deltaMatrix);
        SensorManager.getOrientation(gyroMatrix, gyroOrientation);

        for (int i = 0; i < 3; i++)
            fusedOrientation[i] = blend(gyroOrientation[i], accMagOrientation[i]);

        // Start the next integration from the blended orientation, so the gyroscope's drift is
        // corrected continually.
        gyroMatrix = rotationMatrixFromOrientation(fusedOrientation);
    }

    /**
     * FILTER_COEFFICIENT of the gyroscope angle and the rest of the accMag angle, taken the short
     * way round where the two lie on either side of +-pi.
     */
    private static float blend(float gyroAngle, float accMagAngle) {
        double twoPi = 2.0 * Math.PI;
        if (gyroAngle - accMagAngle > Math.PI)
            accMagAngle += twoPi;
        else if (accMagAngle - gyroAngle > Math.PI)
            gyroAngle += twoPi;
        // Wrap example: gyro -3.1 and accMag 3.1 make gyro 3.183, and the blend is about 3.181.
        double angle = FILTER_COEFFICIENT * gyroAngle + (1.0f - FILTER_COEFFICIENT) * accMagAngle;
        // That 3.181 comes back as about -3.102, keeping the result in (-pi, pi].
        if (angle > Math.PI)
            angle -= twoPi;
        return (float) angle;
    }

    /**
     * The rotation matrix whose SensorManager.getOrientation is (azimuth, pitch, roll).
     */
    private static float[] rotationMatrixFromOrientation(float[] orientation) {
        float sa = (float) Math.sin(orientation[0]), ca = (float) Math.cos(orientation[0]);
        float sp = (float) Math.sin(orientation[1]), cp = (float) Math.cos(orientation[1]);
        float sr = (float) Math.sin(orientation[2]), cr = (float) Math.cos(orientation[2]);

        // Rz(-azimuth) * Rx(-pitch) * Ry(roll)
        float[] zMatrix = { ca, sa, 0, -sa, ca, 0, 0, 0, 1 };
        float[] xMatrix = { 1, 0, 0, 0, cp, sp, 0, -sp, cp };
        float[] yMatrix = { cr, 0, sr, 0, 1, 0, -sr, 0, cr };
        // The matrices are row-major 3x3, and the order of the product matters.
        return multiply(multiply(zMatrix, xMatrix), yMatrix);
    }

    /**
     * Row-major 3x3 product a*b; both arrays must hold 9 elements.
     */
    private static float[] multiply(float[] a, float[] b) {
        float[] result = new float[9];
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                result[row * 3 + col] = a[row * 3] * b[col] + a[row * 3 + 1] * b[3 + col] + a[row * 3 + 2] * b[6 + col];
        return result;
    }
}
