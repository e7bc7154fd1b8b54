/*
 * Maps each SDK sensor to an int code so that platform sensor types can be translated back. All
 * the non-hardware entries use negative codes.
 */
package com.bramerel.positioning.positioning;

import android.hardware.Sensor;

/**
 * The sensors the SDK samples. Hardware types carry Android's Sensor.TYPE_* value as their code;
 * the others (radio, location and derived sensors) carry codes no Android type uses.
 */
public enum SensorType {
    Gravity(Sensor.TYPE_GRAVITY),
    Accelerometer(Sensor.TYPE_ACCELEROMETER),
    GameRotationVector(Sensor.TYPE_GAME_ROTATION_VECTOR),
    Wifi(-1),
    Cellular(-2),
    StepCounter(Sensor.TYPE_STEP_COUNTER),
    GpsSatellite(-3),
    GPS(-4),
    MagneticField(Sensor.TYPE_MAGNETIC_FIELD),
    Gyroscope(Sensor.TYPE_GYROSCOPE),
    Pressure(Sensor.TYPE_PRESSURE),
    MotionState(-5),
    PostureDetector(-6),
    RotationVector(Sensor.TYPE_ROTATION_VECTOR),
    RotationVectorFused(-7),
    /**
     * Entries with negative codes are never returned by fromType for a real platform type.
     */
    Direction(-8),
    Gnss(-9),
    Bluetooth(-10),
    /**
     * PostureDetectorSensor listens to TYPE_ORIENTATION but is tagged PostureDetector (-6), so
     * fromType maps that platform type to Orientation instead.
     */
    Orientation(Sensor.TYPE_ORIENTATION);

    private final int code;

    SensorType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The type whose code is the given Android sensor type, or null for a type the SDK does not use.
     */
    public static SensorType fromType(int type) {
        // Linear scan in declaration order where the first match wins; e.g.
        // Sensor.TYPE_ROTATION_VECTOR gives RotationVector, never RotationVectorFused.
        for (SensorType sensorType : values()) {
            if (sensorType.code == type) {
                return sensorType;
            }
        }
        return null;
    }
}
