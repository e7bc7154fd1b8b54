package com.bramerel.positioning.positioning;

/**
 * Holder of readings, kept by a SensorDataProvider.
 */
public class ReadingHolder {
}
