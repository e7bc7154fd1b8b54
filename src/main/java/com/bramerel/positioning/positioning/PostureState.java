/*
 * Three posture values; PostureDetectorSensor picks one for each orientation event.
 */
package com.bramerel.positioning.positioning;

/**
 * How the device is held, from the orientation sensor's pitch and roll.
 */
public enum PostureState {
    Flat, Upright, Tilted
}
