/*
 * Requests GPS fixes from LocationManager on the main looper when started and removes them when
 * stopped. Each Location becomes a GpsReading, timestamped with the fix's own time, and is passed
 * to onReading. getInstance shares one object whose settings come from the first call.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * GPS fixes from LocationManager's GPS provider, asked for every frequency milliseconds.
 */
public class GpsSensor extends BaseSensor {

    public static GpsSensor instance;

    private final LocationManager locationManager;
    private final LocationListener locationListener = this::onLocation;

    public GpsSensor(Context context, int frequency) {
        this.context = context;
        this.frequency = frequency;
        this.sensorType = SensorType.GPS;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized GpsSensor getInstance(Context context, int frequency) {
        if (instance == null) {
            instance = new GpsSensor(context, frequency);
        }
        return instance;
    }

    @Override
    public SensorType getSensorType() {
        return sensorType;
    }

    @Override
    public void start() {
        running = true;
        if (frequency != -1) {
            try {
                // Negative frequencies other than -1 become 0, and a minimum distance of 0 means
                // movement never holds updates back; callbacks run on the main thread whichever
                // thread called start.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(frequency, 0), 0,
                        locationListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                PositioningLogger.getInstance(context).log(String.format("%s GPS start: %s", "GS", e.getMessage()));
                running = false;
                return;
            }
            if (listener != null) listener.onStart(sensorType);
        }
    }

    @Override
    public void stop() {
        running = false;
        locationManager.removeUpdates(locationListener);
        if (listener != null) listener.onStop(sensorType);
    }

    private void onLocation(Location location) {
        // The reading's timestamp is the fix time from the Location, not the time it was
        // delivered.
        onReading(GpsReading.newBuilder().setLocation(location).setTimestamp(location.getTime()).build());
    }
}
