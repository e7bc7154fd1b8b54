/*
 * Wraps the platform rotation vector sensor and passes its raw values on as a vector reading, with
 * no fusion or smoothing.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/** The device rotation relative to north and gravity. */
public class RotationVectorSensor extends HardwareSensor {

    public static RotationVectorSensor instance;

    public RotationVectorSensor(Context context, int frequency) {
        super(context, frequency, SensorType.RotationVector, Sensor.TYPE_ROTATION_VECTOR);
    }

    /**
     * The first caller's context and frequency are kept for the life of the process.
     */
    public static synchronized RotationVectorSensor getInstance(Context context, int frequency) {
        if (instance == null) {
            instance = new RotationVectorSensor(context, frequency);
        }
        return instance;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        onReading(vectorReading(event, event.values.clone()));
    }
}
