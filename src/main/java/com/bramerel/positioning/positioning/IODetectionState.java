/*
 * Two values, INDOOR and OUTDOOR, with no data or behaviour attached.
 */
package com.bramerel.positioning.positioning;

public enum IODetectionState {
    INDOOR, OUTDOOR
}
