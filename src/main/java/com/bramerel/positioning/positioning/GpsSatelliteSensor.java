/*
 * Reports the satellites in view by adding a GpsStatus listener to LocationManager on start and
 * removing it on stop. Each satellite-status event queries the current status and wraps its
 * satellites in a GpsSatelliteReading stamped with wall-clock time, which goes to onReading.
 * getInstance shares one object, whose context and frequency come from the first call.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.location.GpsStatus;
import android.location.LocationManager;

/**
 * The satellites in view, from LocationManager's GPS status on each satellite status event. Apps
 * targeting API 31 or later are refused the GPS status; the refusal is logged.
 */
public class GpsSatelliteSensor extends BaseSensor {

    public static GpsSatelliteSensor instance;

    private final LocationManager locationManager;
    /**
     * The listener is created once per object, so removeGpsStatusListener receives the same
     * reference that was added.
     */
    private final GpsStatus.Listener statusListener = this::onStatus;

    public GpsSatelliteSensor(Context context, int frequency) {
        this.context = context;
        this.frequency = frequency;
        this.sensorType = SensorType.GpsSatellite;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized GpsSatelliteSensor getInstance(Context context, int frequency) {
        if (instance == null) {
            instance = new GpsSatelliteSensor(context, frequency);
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
        // Frequency -1 only sets running; no listener is added and onStart is not called.
        if (frequency != -1) {
            try {
                locationManager.addGpsStatusListener(statusListener);
            } catch (RuntimeException e) {
                PositioningLogger.getInstance(context).log(String.format("%s GpsSatellite start: %s", "GSS", e));
            }
            if (listener != null) listener.onStart(sensorType);
        }
    }

    @Override
    public void stop() {
        running = false;
        try {
            locationManager.removeGpsStatusListener(statusListener);
        } catch (RuntimeException e) {
            PositioningLogger.getInstance(context).log(String.format("%s GpsSatellite stop: %s", "GSS", e));
        }
        if (listener != null) listener.onStop(sensorType);
    }

    private void onStatus(int event) {
        // Every other status event is ignored, so only satellite updates produce readings.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            // Passing null makes LocationManager allocate a fresh GpsStatus for each query.
            GpsStatus status = locationManager.getGpsStatus(null);
            if (status != null) {
                onReading(GpsSatelliteReading.newBuilder().setSatellites(status.getSatellites())
                        .setTimestamp(System.currentTimeMillis()).build());
            }
        }
    }
}
