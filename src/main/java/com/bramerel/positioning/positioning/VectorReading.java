/*
 * Generic reading built through Lombok's SuperBuilder; getSensorType returns the stored type
 * instead of the base class's fixed one.
 */
package com.bramerel.positioning.positioning;

import lombok.experimental.SuperBuilder;

/**
 * The values of a sensor that has no reading class of its own (accelerometer, magnetic field,
 * rotation vectors, direction), tagged with that sensor's type.
 */
@SuperBuilder
public class VectorReading extends SensorReading {
    public final SensorType sensorType;
    public final float[] values;
    public final int accuracy;

    @Override
    public SensorType getSensorType() {
        return sensorType;
    }
}
