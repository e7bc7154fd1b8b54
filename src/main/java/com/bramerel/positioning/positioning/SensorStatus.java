package com.bramerel.positioning.positioning;

/**
 * The status of a sensor, as SensorObserver.onSensorStatus receives it.
 */
public class SensorStatus {
}
