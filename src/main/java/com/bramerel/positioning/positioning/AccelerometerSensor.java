/*
 * Reports accelerometer events as vector readings through HardwareSensor, with one shared instance
 * per process.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/** Acceleration along the device axes in m/s², gravity included. */
public class AccelerometerSensor extends HardwareSensor {

    public static AccelerometerSensor instance;

    public AccelerometerSensor(Context context, int frequency) {
        super(context, frequency, SensorType.Accelerometer, Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Only the first call creates the sensor; later calls return it with the context and frequency
     * of that first call and ignore their own arguments.
     */
    public static synchronized AccelerometerSensor getInstance(Context context, int frequency) {
        if (instance == null) {
            instance = new AccelerometerSensor(context, frequency);
        }
        return instance;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The values are cloned because Android may reuse a SensorEvent and its array for later
        // events.
        onReading(vectorReading(event, event.values.clone()));
    }
}
