/*
 * Stores the third value of each orientation sensor event in the public roll field for other code
 * to read, and ignores events from every other sensor.
 */
package com.zaldera.sqe;

import android.hardware.SensorListener;
import android.hardware.SensorManager;

/**
 * Keeps the latest roll of the orientation sensor; World reads it each tick to steer the player.
 */
public class OrientationListener implements SensorListener {
    public float roll;

    public void onSensorChanged(int sensor, float[] values) {
        if (sensor == SensorManager.SENSOR_ORIENTATION) {
            roll = values[2];
        }
    }

    public void onAccuracyChanged(int sensor, int accuracy) {
    }
}
