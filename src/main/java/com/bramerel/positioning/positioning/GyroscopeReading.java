/*
 * One gyroscope sample; Lombok's @SuperBuilder chains its builder onto SensorReading's, and its
 * sensor type is always Gyroscope.
 */
package com.bramerel.positioning.positioning;

import lombok.experimental.SuperBuilder;

/**
 * Angular speed around the device's x, y and z axes in rad/s.
 */
@SuperBuilder
public class GyroscopeReading extends SensorReading {
    public float[] values;
    public int accuracy;

    @Override
    public SensorType getSensorType() {
        return SensorType.Gyroscope;
    }
}
