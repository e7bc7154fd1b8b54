/*
 * Wraps Android's game rotation vector sensor as a shared singleton; HardwareSensor registers and
 * unregisters it, and each event becomes a VectorReading passed to onReading.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/** The device rotation without the magnetometer (no north reference). */
public class GameRotationVectorSensor extends HardwareSensor {

    public static GameRotationVectorSensor instance;

    public GameRotationVectorSensor(Context context, int frequency) {
        super(context, frequency, SensorType.GameRotationVector, Sensor.TYPE_GAME_ROTATION_VECTOR);
    }

    /**
     * The first call fixes the context and frequency; later calls return the same object and
     * ignore their arguments.
     */
    public static synchronized GameRotationVectorSensor getInstance(Context context, int frequency) {
        if (instance == null) {
            instance = new GameRotationVectorSensor(context, frequency);
        }
        return instance;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The values array is cloned because Android may reuse the event's array for later events.
        onReading(vectorReading(event, event.values.clone()));
    }
}
