/*
 * Wraps the platform magnetic field sensor and forwards each event unchanged as a vector reading
 * through HardwareSensor.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/** The magnetic field along the device axes in µT. */
public class MagneticFieldSensor extends HardwareSensor {

    public static MagneticFieldSensor instance;

    public MagneticFieldSensor(Context context, int frequency) {
        super(context, frequency, SensorType.MagneticField, Sensor.TYPE_MAGNETIC_FIELD);
    }

    /**
     * The first caller's context and frequency are kept; later calls get that same instance
     * whatever frequency they pass.
     */
    public static synchronized MagneticFieldSensor getInstance(Context context, int frequency) {
        if (instance == null) {
            instance = new MagneticFieldSensor(context, frequency);
        }
        return instance;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Cloned because the platform may reuse the event's array for later events.
        onReading(vectorReading(event, event.values.clone()));
    }
}
