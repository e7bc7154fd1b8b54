/*
 * Listens to both the rotation vector and the gyroscope and keeps one fused quaternion. Rotation
 * vector events seed it on first arrival and correct it afterwards. Gyroscope events are ignored
 * until that seed exists, then rotate it by the integrated angular speed. Every accepted event
 * emits the current fused value as a vector reading.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * The device rotation as a quaternion (values x, y, z, w): the gyroscope's turns are added up
 * between rotation vector events, and each rotation vector event pulls the sum a CORRECTION share
 * of the way towards it, so the result follows fast turns without drifting.
 */
public class RotationVectorFusedSensor extends HardwareSensor {

    /**
     * Slerp weight applied to each rotation vector event; a larger value follows the rotation
     * vector more and the gyroscope less.
     */
    public static final float CORRECTION = 0.05f;
    public static RotationVectorFusedSensor instance;

    /**
     * Preallocated so no objects are made per event: fused is the output, while measured and turn
     * are scratch.
     */
    private final Quaternion fused = new Quaternion();
    private final Quaternion measured = new Quaternion();
    private final Quaternion turn = new Quaternion();
    /**
     * False until the first rotation vector event, since gyroscope turns need an absolute
     * orientation to start from.
     */
    private boolean initialised;
    /**
     * Sensor time of the previous gyroscope event in nanoseconds; 0 means none yet, so the first
     * one only records its time.
     */
    private long lastGyroscopeNanos;

    public RotationVectorFusedSensor(Context context, int frequency) {
        super(context, frequency, SensorType.RotationVectorFused, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GYROSCOPE);
    }

    public static synchronized RotationVectorFusedSensor getInstance(Context context, int frequency) {
        if (instance == null) {
            instance = new RotationVectorFusedSensor(context, frequency);
        }
        return instance;
    }

    @Override
    public void start() {
        // Reset before super.start(), so a restart re-seeds from the next rotation vector instead
        // of integrating across the stopped gap.
        initialised = false;
        lastGyroscopeNanos = 0;
        super.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            measured.setX(v[0]);
            measured.setY(v[1]);
            measured.setZ(v[2]);
            // When the event has only x, y and z, w is rebuilt from the unit norm, clamped at 0
            // against rounding; e.g. x=0.6, y=0, z=0 gives w=sqrt(0.64)=0.8.
            measured.setW(v.length > 3 ? v[3] : (float) Math.sqrt(Math.max(0, 1 - v[0] * v[0] - v[1] * v[1] - v[2] * v[2])));
            if (initialised) {
                fused.slerp(measured, fused, CORRECTION);
            } else {
                // The first measurement is taken as is.
                fused.copyFrom(measured);
                initialised = true;
            }
        } else {
            if (!initialised) {
                return;
            }
            if (lastGyroscopeNanos != 0) {
                // Seconds since the previous gyroscope event; e.g. events 20 000 000 ns apart give
                // dt = 0.02.
                double dt = (event.timestamp - lastGyroscopeNanos) * 1e-9;
                // Magnitude of the angular rate in rad/s; the rotation axis is v divided by it.
                double speed = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
                // Near zero the axis is undefined, so the orientation is left as it is.
                if (speed > 1e-9) {
                    // Axis-angle to quaternion uses half the turned angle; e.g. 1 rad/s for 0.02 s
                    // turns 0.02 rad, half is 0.01, and w = cos 0.01 ≈ 0.99995.
                    double half = speed * dt / 2;
                    // sin(half)/speed maps the raw rate vector straight onto the quaternion's
                    // vector part, with no separate normalising of the axis.
                    float s = (float) (Math.sin(half) / speed);
                    turn.setX(v[0] * s);
                    turn.setY(v[1] * s);
                    turn.setZ(v[2] * s);
                    turn.setW((float) Math.cos(half));
                    fused.multiply(turn, fused);
                }
            }
            // Updated even when the turn was skipped, so each dt spans only one event interval.
            lastGyroscopeNanos = event.timestamp;
        }
        // Cloned because fused.values is overwritten by the next event.
        onReading(vectorReading(event, fused.values.clone()));
    }
}
