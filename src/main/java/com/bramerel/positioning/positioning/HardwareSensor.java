/*
 * Base for sensors read through SensorManager. Subclasses pass one or more Android sensor type
 * constants. start registers this object for each default sensor the device has, and stop
 * unregisters it from all of them. Subclasses turn each SensorEvent into a reading, using
 * epochMillis and vectorReading for the conversion.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * A sensor read through SensorManager from one or more Android sensors, registered at
 * SENSOR_DELAY_GAME while running. Frequency -1 only marks it running, as with GyroscopeSensor.
 */
public abstract class HardwareSensor extends BaseSensor implements SensorEventListener {

    protected final SensorManager sensorManager;
    private final int[] androidTypes;

    protected HardwareSensor(Context context, int frequency, SensorType sensorType, int... androidTypes) {
        this.context = context;
        this.frequency = frequency;
        this.sensorType = sensorType;
        this.androidTypes = androidTypes;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public SensorType getSensorType() {
        return sensorType;
    }

    @Override
    public void start() {
        running = true;
        if (frequency != -1) {
            for (int type : androidTypes) {
                Sensor sensor = sensorManager.getDefaultSensor(type);
                // Types the device lacks are skipped silently, and onStart is still called even
                // when nothing was registered.
                if (sensor != null) {
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
                }
            }
            if (listener != null) listener.onStart(sensorType);
        }
    }

    @Override
    public void stop() {
        running = false;
        // Unregistering without a sensor argument removes this listener from every sensor it was
        // registered on.
        sensorManager.unregisterListener(this);
        if (listener != null) listener.onStop(sensorType);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The event's time (nanoseconds since boot) in epoch milliseconds.
     */
    protected static long epochMillis(SensorEvent event) {
        // Subtracts the event's age from the wall clock: with elapsed time 5_020_000_000 ns and
        // event time 5_000_000_000 ns, the age is 20 ms and the result is now minus 20.
        return System.currentTimeMillis() - (SystemClock.elapsedRealtimeNanos() - event.timestamp) / 1_000_000;
    }

    /**
     * A reading of the sensor's own values.
     */
    protected VectorReading vectorReading(SensorEvent event, float[] values) {
        // timestamp holds wall-clock epoch milliseconds, while sensorTimestamp keeps the raw
        // boot-relative time cut to milliseconds.
        return VectorReading.builder().sensorType(sensorType).values(values).accuracy(event.accuracy)
                .timestamp(epochMillis(event)).sensorTimestamp(event.timestamp / 1_000_000).build();
    }
}
