/*
 * Android Location subtype that tags a position fix with venue, building and floor, and keeps
 * accuracy in its own field rather than the superclass's.
 */
package com.bramerel.positioning.positioning;

import android.location.Location;

public class PositionFix extends Location {

  public float accuracy;
  public String buildingId;
  public String venueId;
  public Floor floor;

  public PositionFix() {
    super("BRAMEREL");
  }

  public PositionFix(String venueId, String buildingId, Floor floor, double latitude, double longitude, long time, float accuracy) {
    super("BRAMEREL");
    this.venueId = venueId;
    this.buildingId = buildingId;
    this.floor = floor;
    setLatitude(latitude);
    setLongitude(longitude);
    setTime(time);
    this.accuracy = accuracy;
  }

  public void setFloor(Floor floor) {
    this.floor = floor;
  }

  public Floor getFloor() {
    return floor;
  }

  /**
   * Alias for Location's time, so fixes expose getTimestamp like LocationSample and TimeHolder.
   */
  public long getTimestamp() {
    return getTime();
  }

  public String getBuildingId() {
    return buildingId;
  }

  public String getVenueId() {
    return venueId;
  }

  /**
   * Accuracy always counts as present, because the own field holds a value (zero by default) even
   * when never set.
   */
  @Override
  public boolean hasAccuracy() {
    return true;
  }

  @Override
  public float getAccuracy() {
    return accuracy;
  }

  @Override
  public void setAccuracy(float accuracy) {
    this.accuracy = accuracy;
  }

}
