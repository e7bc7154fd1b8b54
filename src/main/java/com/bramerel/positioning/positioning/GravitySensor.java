/*
 * Wraps Android's gravity sensor as a shared singleton; each event's cloned values and accuracy go
 * into a GravityReading.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/** Gravity along the device axes in m/s². */
public class GravitySensor extends HardwareSensor {

    public static GravitySensor instance;

    public GravitySensor(Context context, int frequency) {
        super(context, frequency, SensorType.Gravity, Sensor.TYPE_GRAVITY);
    }

    public static synchronized GravitySensor getInstance(Context context, int frequency) {
        if (instance == null) {
            instance = new GravitySensor(context, frequency);
        }
        return instance;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The timestamp is the event time converted from nanoseconds since boot to epoch
        // milliseconds by epochMillis.
        onReading(GravityReading.builder().setValues(event.values.clone()).setAccuracy(event.accuracy)
                .setTimestamp(epochMillis(event)).build());
    }
}
