/*
 * Contract for a component whose latest reading time, reading holder, location sample, floor info
 * and label can be read and replaced, and whose sensing can be started, stopped and released.
 */
package com.bramerel.positioning.positioning;

public interface SensorDataProvider {

  TimeHolder getLatestReading();

  void setReadingHolder(ReadingHolder reading);

  void setLocationSample(LocationSample reading);

  void setFloorInfo(PositioningFloorInfo reading);

  void setLatestReading(TimeHolder reading);

  ReadingHolder getReadingHolder();

  LocationSample getLocationSample();

  PositioningFloorInfo getFloorInfo();

  Label getLabel();

  void setLabel(Label label);

  void release();

  void startSensor();

  void stopSensor();

}
