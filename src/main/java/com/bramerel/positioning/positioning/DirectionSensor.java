/*
 * Turns rotation-vector events into a compass heading and reports it as a one-element vector
 * reading. Like AccelerometerSensor, it keeps one shared instance, and only the first getInstance
 * call sets its context and frequency.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/** The heading of the device (values[0]) in degrees clockwise from north, from the rotation vector. */
public class DirectionSensor extends HardwareSensor {

    public static DirectionSensor instance;

    public DirectionSensor(Context context, int frequency) {
        super(context, frequency, SensorType.Direction, Sensor.TYPE_ROTATION_VECTOR);
    }

    public static synchronized DirectionSensor getInstance(Context context, int frequency) {
        if (instance == null) {
            instance = new DirectionSensor(context, frequency);
        }
        return instance;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[9];
        float[] orientation = new float[3];
        // Builds the 3×3 rotation matrix from the rotation vector. getOrientation then fills
        // azimuth, pitch and roll in radians, with the azimuth in orientation[0] ranging from -π
        // to π.
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // Adding 360 before taking the modulo maps the -180..180 azimuth onto 0..360: -90° becomes
        // 270°, and 45° stays 45°.
        float heading = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
        onReading(vectorReading(event, new float[]{heading}));
    }
}
