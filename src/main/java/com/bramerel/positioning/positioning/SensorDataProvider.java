package com.bramerel.positioning.positioning;

/**
 * Get/set pairs for the latest readings, plus start, stop and release of the sensors.
 */
public interface SensorDataProvider {

  TimeHolder getLatestReading();

  void setReadingHolder(ReadingHolder reading);

  void setLocationSample(LocationSample reading);

  void setFloorInfo(FloorInfo2 reading);

  void setLatestReading(TimeHolder reading);

  ReadingHolder getReadingHolder();

  LocationSample getLocationSample();

  FloorInfo2 getFloorInfo();

  Label getLabel();

  void setLabel(Label listener);

  void release();

  void startSensor();

  void stopSensor();

}
