/*
 * Wraps the platform pressure sensor. Each event becomes a PressureReading built with the
 * set-style builder methods, carrying a copy of the values, the accuracy and a wall-clock
 * timestamp.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/** Air pressure in hPa. */
public class PressureSensor extends HardwareSensor {

    public static PressureSensor instance;

    public PressureSensor(Context context, int frequency) {
        super(context, frequency, SensorType.Pressure, Sensor.TYPE_PRESSURE);
    }

    /**
     * The first caller's context and frequency are kept for the life of the process.
     */
    public static synchronized PressureSensor getInstance(Context context, int frequency) {
        if (instance == null) {
            instance = new PressureSensor(context, frequency);
        }
        return instance;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        onReading(PressureReading.builder().setValues(event.values.clone()).setAccuracy(event.accuracy)
                .setTimestamp(epochMillis(event)).build());
    }
}
