/*
 * Six GPS availability states, with no codes or behaviour attached.
 */
package com.bramerel.positioning.positioning.model.state;

public enum GpsState {
    GPS_NO_GPS_PROVIDER,
    GPS_NO_GPS_PERMISSION,
    GPS_HIGH_ACCURACY,
    GPS_OFF,
    GPS_MODE_SAVING,
    GPS_SENSORS_ONLY
}
