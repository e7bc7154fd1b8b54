/*
 * Callback base for sensor readings, sensor status, location fixes, indoor/outdoor switches,
 * motion status and errors. Every hook has an empty body, so a subclass overrides only the ones it
 * handles and the rest are ignored.
 */
package com.bramerel.positioning.positioning;

import com.bramerel.positioning.positioning.api.ErrorInfo;
import com.bramerel.positioning.positioning.model.dto.LatLon;

import java.util.Map;

public abstract class SensorObserver {
    public SensorObserver() {
    }

    public void onSensorReadingChange(SensorReading sensorReading) {
    }

    public void onSensorStatus(SensorStatus status) {
    }

    public void onLocate(String venueId,
                         String buildingId,
                         Floor floor,
                         Map<LatLon, Double> location,
                         long time) {
    }

    public void onIOChange(long time, boolean isOnOutdoor) {
    }

    public void onStatusChange(Motion status, long time) {
    }

    public void onError(ErrorInfo error) {
    }
}
