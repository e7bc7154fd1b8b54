package com.bramerel.positioning.positioning;

/**
 * The rotation matrix a Quaternion keeps beside its components.
 */
public class RotationMatrix {
}
