/*
 * Wraps the platform GNSS raw-measurement callback as a sensor. start registers the callback with
 * LocationManager and stop unregisters it, and each also notifies the listener. Every measurement
 * event becomes a GnssReading stamped with wall-clock milliseconds and goes through onReading to
 * the listener the owner set. The callback is built once in the constructor, so the same object is
 * registered and later unregistered.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.location.GnssMeasurementsEvent;
import android.location.LocationManager;

import java.util.ArrayList;

/**
 * One instance per process. Once created, getInstance returns it with the frequency passed in and
 * ignores the context.
 */
public class GnssSensor extends BaseSensor {
    private static GnssSensor instance;
    private final LocationManager locationManager;
    private GnssMeasurementsEvent.Callback callback;

    public GnssSensor(Context context, int frequency) {
        this.context = context;
        this.frequency = frequency;
        this.sensorType = SensorType.Gnss;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        initCallback();
    }

    @Override
    public SensorType getSensorType() {
        return SensorType.Gnss;
    }

    @Override
    public void start() {
        this.running = true;
        locationManager.registerGnssMeasurementsCallback(callback);
        if (listener != null) {
            listener.onStart(sensorType);
        }
    }

    @Override
    public void stop() {
        running = false;
        locationManager.unregisterGnssMeasurementsCallback(callback);
        if (listener != null) {
            listener.onStop(sensorType);
        }
    }

    private void initCallback() {
        callback = new GnssMeasurementsEvent.Callback() {
            @Override
            public void onGnssMeasurementsReceived(GnssMeasurementsEvent eventArgs) {
                SensorReading reading = GnssReading.builder()
                        .timestamp(System.currentTimeMillis())
                        .gnssMeasurements(new ArrayList<>(eventArgs.getMeasurements()))
                        .build();
                onReading(reading);
            }
        };
    }

    public static GnssSensor getInstance(Context context, int frequency) {
        if (instance == null) {
            // The null check is repeated under the class lock, so two threads calling at the same
            // time cannot both build an instance.
            synchronized (GnssSensor.class) {
                if (instance == null) {
                    instance = new GnssSensor(context, frequency);
                } else {
                    instance.frequency = frequency;
                }
            }
        } else {
            instance.frequency = frequency;
        }
        return instance;
    }
}
