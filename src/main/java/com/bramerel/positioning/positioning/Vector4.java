/*
 * Float vector of fixed size with in-place setters, copy and dot product. The backing array is
 * public and allocated once, so callers read and clone it directly.
 */
package com.bramerel.positioning.positioning;

/**
 * A vector of four floats, values[0..3] = x, y, z, w.
 */
public class Vector4 {
    public final float[] values = new float[4];

    public void setX(float x) {
        values[0] = x;
    }

    public void setY(float y) {
        values[1] = y;
    }

    public void setZ(float z) {
        values[2] = z;
    }

    public void setW(float w) {
        values[3] = w;
    }

    public void setTo(Vector4 source) {
        System.arraycopy(source.values, 0, values, 0, 4);
    }

    /**
     * Sum of the four component products; e.g. (1,0,0,0)·(0.6,0.8,0,0) = 0.6.
     */
    public float dotProduct(Vector4 other) {
        return values[0] * other.values[0] + values[1] * other.values[1]
                + values[2] * other.values[2] + values[3] * other.values[3];
    }
}
