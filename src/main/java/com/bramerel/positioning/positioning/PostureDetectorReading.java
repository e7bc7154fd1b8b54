/*
 * SensorReading carrying a posture state and an accuracy; its sensor type is fixed to
 * PostureDetector.
 */
package com.bramerel.positioning.positioning;

import lombok.experimental.SuperBuilder;

@SuperBuilder
public class PostureDetectorReading extends SensorReading {
  public PostureState postureState;
  public int accuracy;

  @Override
  public SensorType getSensorType() {
    return SensorType.PostureDetector;
  }
}
