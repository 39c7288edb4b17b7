/*
 * Turns accelerometer and magnetometer readings into a compass azimuth in degrees and hands it to
 * a listener. start registers this object for both sensors and computes once, each event replaces
 * the stored vector of its kind and recomputes, and stop unregisters. setOrientationListener must
 * come before start, as computeAzimuth calls the listener directly, and stop needs start to have
 * set sensorManager first.
 */
package cn.valmetec.deepmonitor.Helpers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensor implements SensorEventListener {
    private Context context;

    private SensorManager sensorManager;
    private Sensor magnetometer;
    private Sensor accelerometer;

    /**
     * Both vectors are zero until the first event of each kind arrives.
     */
    float[] gravity = new float[3];
    float[] geomagnetic = new float[3];

    /**
     * Last reported azimuth; it starts at 0, so a first reading within 1 degree of 0 is not
     * reported.
     */
    private float lastAzimuth;

    public OrientationSensor(Context context) {
        this.context = context;

    }

    public void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);

        computeAzimuth();
    }

    private OrientationListener listener;

    public void setOrientationListener(OrientationListener listener) {
        this.listener = listener;
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        //判断当前是加速度传感器还是地磁传感器感应
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            geomagnetic = event.values;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            gravity = event.values;

        computeAzimuth();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void computeAzimuth() {

        float R[] = new float[9];
        SensorManager.getRotationMatrix(R, null, gravity, geomagnetic);
        float orientation[] = new float[3];
        SensorManager.getOrientation(R, orientation);
        orientation[0] = (float) Math.toDegrees(orientation[0]);

        // getOrientation gives azimuth in radians from -pi to pi; after conversion negatives get
        // 360 added, so -90 becomes 270.
        float azimuth = orientation[0] >= 0 ? orientation[0] : orientation[0] + 360;

        // The plain difference ignores wrap-around: going from 359.5 to 0.5 counts as a 359-degree
        // change and is reported.
        if (Math.abs(azimuth - lastAzimuth) > 1) {
            listener.onAzimuthChanged(azimuth);
            // Updated only when reported, so a slow turn of under 1 degree per event adds up
            // until it is reported.
            lastAzimuth = azimuth;
        }
    }

    public interface OrientationListener {
        void onAzimuthChanged(float azimuth);
    }
}
