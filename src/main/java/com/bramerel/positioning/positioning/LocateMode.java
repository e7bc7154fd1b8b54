/*
 * Lists the two location modes; allModes builds a new array holding both on each call.
 */
package com.bramerel.positioning.positioning;

/**
 * 定位模式
 */
public enum LocateMode {
    GLOBAL_LOCATE, SINGLE_FLOOR_LOCATE;

    private LocateMode() {
    }

    public static LocateMode[] allModes() {
        return new LocateMode[]{GLOBAL_LOCATE, SINGLE_FLOOR_LOCATE};
    }
}
