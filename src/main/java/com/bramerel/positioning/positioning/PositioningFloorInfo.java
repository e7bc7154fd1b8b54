/*
 * Mutable floor description whose fields are public and also have accessors, so callers may set
 * them either way; version has no accessor.
 */
package com.bramerel.positioning.positioning;

import com.bramerel.positioning.positioning.api.FloorType;

/**
 * Holder for floor name, type, id and number.
 */
public class PositioningFloorInfo {
  public String name;
  public FloorType type;
  public String id;
  public int floorNumber;
  /**
   * The only field with an initial value; the others stay null or 0 until set.
   */
  public int version = 1;

  public void setName(String name) {
    this.name = name;
  }

  public void setId(String id) {
    this.id = id;
  }

  public int getFloorNumber() {
    return floorNumber;
  }

  public FloorType getType() {
    return type;
  }

  public void setFloorNumber(int floorNumber) {
    this.floorNumber = floorNumber;
  }

  public String getId() {
    return id;
  }

  public void setType(FloorType type) {
    this.type = type;
  }

  public String getName() {
    return name;
  }
}
