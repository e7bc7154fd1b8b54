package com.bramerel.positioning.positioning.api;

/**
 * The kind of a floor (FloorInfo2.type).
 */
public enum FloorType {
}
