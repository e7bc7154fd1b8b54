/*
 * Turns accelerometer events into Walking and Standing states. Each event's three axes become one
 * scaled value, and a turning point is found by the sign of its change. The swing from the last
 * turning point of the opposite kind is then measured. Large swings of similar size switch the
 * state to Walking, and more than 50 consecutive small swings switch it to Standing. Only state
 * changes reach emitReading, which thins them by frequency. start calls resetState before
 * registering the listener, since processSensorEvent reads the buffers it allocates.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AccelerometerMotionDetector extends BaseSensor {

    public float[] lastDiffs;

    public float[][] history;

    public float[] diffBuffer;

    public int lastSide;

    public MotionState motionState;

    public int stillCount;

    public float[] valueBuffer;

    public int sampleCount;

    public static AccelerometerMotionDetector instance = null;

    /**
     * Minimum swing, in scaled units, for a turning point to count toward walking; swings at or
     * below it count toward standing.
     */
    public static float threshold = 4.5F;

    public final float scale;

    public final float[] filterCoefficients = new float[2];

    public final SensorManager sensorManager;

    public final Sensor accelerometer;

    public final SensorEventListener sensorListener =
            new SensorEventListener() {

                @Override
                public void onSensorChanged(SensorEvent event) {

                    forwardSensorEvent(AccelerometerMotionDetector.this, event);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {}
            };

    public static void forwardSensorEvent(
            AccelerometerMotionDetector detector, SensorEvent event) {
        detector.processSensorEvent(event);
    }




    public AccelerometerMotionDetector(Context context, int frequency) {
        this.context = context;
        this.frequency = frequency;
        this.sensorType = SensorType.MotionState;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(SensorType.Accelerometer.getCode());

        scale = 480 * 0.5F;
        filterCoefficients[0] = -(scale * 0.05098581F);
        filterCoefficients[1] = -(scale * 0.016666668F);
    }

    public static AccelerometerMotionDetector getInstance(Context context, int frequency) {
        if (instance == null) {
            synchronized (AccelerometerMotionDetector.class) {
                if (instance == null) {
                    instance = new AccelerometerMotionDetector(context, frequency);
                } else {
                    instance.frequency = frequency;
                }
            }
        } else {
            instance.frequency = frequency;
        }
        return instance;
    }

    @Override
    public SensorType getSensorType() {
        return this.sensorType;
    }

    @Override
    public void start() {
        running = true;
        // Frequency -1 leaves the detector marked running, with no listener registered and no
        // onStart callback.
        if (frequency != -1) {
            resetState();
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
            if (listener != null) listener.onStart(this.sensorType);
        }
    }

    @Override
    public void stop() {
        running = false;
        if (accelerometer != null) sensorManager.unregisterListener(sensorListener, accelerometer);
        if (listener != null) listener.onStop(this.sensorType);
    }

    /**
     * lastSide -1 means no accepted turning point yet, and motionState null means nothing has been
     * emitted, so the first qualifying state is always emitted.
     */
    public final void resetState() {
        lastSide = -1;
        motionState = null;
        sampleCount = 0;
        stillCount = 0;
        lastDiffs = new float[6];
        history = new float[2][];
        history[0] = new float[6];
        history[1] = new float[6];
        diffBuffer = new float[6];
        valueBuffer = new float[6];
    }

    public final void processSensorEvent(SensorEvent event) {
        float[] raw = new float[] {event.values[0], event.values[1], event.values[2]};
        /*
         * Compute the new scaled value
         */
        float sum = 0;
        for (float r : raw) {
            // Each axis is multiplied by filterCoefficients[1], about -4.0, and offset by scale,
            // 240; a device reading (0, 0, 9.8) sums to 240 + 240 + 200.8 = 680.8, giving 226.93.
            sum += (r * filterCoefficients[1]) + scale;
        }
        float scaled = sum / 3;

        /*
         * Sign of the change from the previous value
         */
        float diff = Float.compare(scaled, valueBuffer[0]);
        /*
         * If the graph changed direction i.e. had a peak or valley
         */
        if (diff == -lastDiffs[0]) {
            // Side 0 when the series is now rising, so valueBuffer[0] was a valley; side 1 when
            // falling, so it was a peak. A flat pair (0 after 0) also arrives here, since -0.0
            // equals 0.0, and is filed as side 1.
            int side = diff > 0 ? 0 : 1;
            int other = 1 - side;
            history[side][0] = valueBuffer[0];
            // For example, a valley of 220 after a peak of 228 gives 8, which is above the
            // threshold of 4.5.
            float delta = Math.abs(history[side][0] - history[other][0]);
            if (delta > threshold) {

                float range = diffBuffer[0];
                // Both tests compare with the previous swing in diffBuffer[0]. With a previous
                // swing of 6 and a new one of 9, both 9 > 4 and 6 > 3 hold. A new swing of 20
                // fails the second test, since 6 < 6.67.
                boolean isPeak = delta > (2 * range / 3);
                boolean allowedRange = range > (delta / 3);
                // Passes when the last accepted turning point, if any, was not on the opposite
                // side; -1 always passes.
                boolean directionChanged = lastSide != other;
                if (isPeak && allowedRange && directionChanged) {
                    stillCount = 0;

                    if (motionState != MotionState.Walking) {
                        motionState = MotionState.Walking;
                        emitReading(motionState, event.accuracy);
                    }

                    // update the last extrema side
                    lastSide = side;

                } else {
                    // reset last extrema side
                    lastSide = -1;
                }
            } else {
                // Keep track how many iterations we have remained steady
                stillCount += 1;
                // stillCount counts small swings at turning points, not samples; only a qualifying
                // walking swing resets it.
                if ((motionState != MotionState.Standing) && (stillCount > 50)) {
                    motionState = MotionState.Standing;
                    emitReading(motionState, event.accuracy);
                }
            }

            // Becomes the reference swing for the next turning point, whether or not this one was
            // accepted.
            diffBuffer[0] = delta;
        }

        lastDiffs[0] = diff;
        valueBuffer[0] = scaled;
    }


    public final void emitReading(MotionState state, int accuracy) {
        // sampleCount counts state changes, not events: with frequency 3, the first, fourth and
        // seventh changes are emitted. Frequency 0 makes the modulo throw ArithmeticException.
        if (frequency == 1 || sampleCount % frequency == 0) {
            onReading(MotionStateReading.newBuilder()
                    .setTimestamp(System.currentTimeMillis())
                    .setMotionState(state)
                    .setAccuracy(accuracy)
                    .build())
            ;
        }
        sampleCount++;
    }
}
