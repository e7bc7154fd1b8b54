/*
 * SensorReading subclass holding a float array, built through Lombok's SuperBuilder.
 */
package com.bramerel.positioning.positioning;

import lombok.experimental.SuperBuilder;

@SuperBuilder
public class GyroscopeUncalibratedReading extends SensorReading {

  public float[] values;

}
