/*
 * Single-method callback through which a PositionFix is delivered.
 */
package com.bramerel.positioning.positioning;

public interface PositionListener {
    void onPosition(PositionFix position);
}
