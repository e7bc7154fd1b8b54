package com.bramerel.positioning.positioning.api;

/**
 * The kind of a floor (PositioningFloorInfo.type).
 */
public enum FloorType {
}
