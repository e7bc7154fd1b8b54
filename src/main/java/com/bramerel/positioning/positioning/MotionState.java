/*
 * Two motion states, Walking and Standing, each tagged with a matching label string.
 */
package com.bramerel.positioning.positioning;

public enum MotionState {
    Walking("Walking"),
    Standing("Standing");

    private final String value;

    private MotionState(String value) {
        this.value = value;
    }
}
