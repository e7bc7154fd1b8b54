/*
 * Counts steps from the accelerometer magnitude. The first 50 samples only measure the mean sample
 * interval, which sizes a moving-average window of about 60 ms. Later samples are smoothed and
 * their turning points tracked. A peak is kept when it is high enough, and a step is reported at
 * the next valley if that peak stands more than 2.8 above it and over 300 ms have passed. Each
 * step goes out as a StepCounterReading.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class StepCounterSensor extends BaseSensor {

    public final long minStepInterval = 300;
    public final float peakThreshold = 2.8F;
    public final float valleyThreshold = 1F;
    public final long minPeakInterval = 250;
    /**
     * Shared through getInstance; later calls only overwrite frequency.
     */
    public static StepCounterSensor instance = null;
    public final SensorManager sensorManager;
    public final Sensor stepCounterSensor;
    public Sensor accelerometer;

    public long sampleCount;

    //Smoothing
    public float[] magnitudeWindow;
    public int windowSize;
    public float windowSum;

    public float meanInterval;

    public float lastMagnitude;
    public long firstTimestamp;
    public long calibrationTime;
    public long previousTime;

    public float peakValue;
    public long lastPeakTime;
    public boolean awaitingStep;

    public float valley;
    public long valleyTime;
    public boolean rising;
    public long lastStepTime;

    public int stepCount;

    public final SensorEventListener sensorListener =
        new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent event) {
                if(event.sensor.getType() == SensorType.Accelerometer.getCode()){
                    // Wall-clock milliseconds, not event.timestamp, drive all interval checks.
                    processSample(event.values, System.currentTimeMillis(), event.accuracy);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {}
        };

    public StepCounterSensor(Context context, int frequency){
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.sensorType = SensorType.StepCounter;
        stepCounterSensor = sensorManager.getDefaultSensor(this.sensorType.getCode());
        this.frequency = frequency;
    }

    public static StepCounterSensor getInstance(Context context, int frequency) {
        if (instance == null) {
            synchronized (StepCounterSensor.class) {
                if (instance == null) {
                    instance = new StepCounterSensor(context, frequency);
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
        return sensorType;
    }

    @Override
    public void start() {
        running = true;
        // Frequency -1 marks the sensor running without registering anything.
        if (frequency != -1) {
            resetState();
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
            if (listener != null) listener.onStart(sensorType);
        }
    }

    @Override
    public void stop() {
        running = false;
        if (stepCounterSensor != null) sensorManager.unregisterListener(sensorListener, stepCounterSensor);
        if (accelerometer != null) sensorManager.unregisterListener(sensorListener, accelerometer);
        if (listener != null) listener.onStop(sensorType);
    }

    /**
     * A zero meanInterval sends processSample back into calibration; rising true makes the first
     * turning point a peak.
     */
    public final void resetState(){
        magnitudeWindow = null;
        windowSize = 4;
        windowSum = 0F;

        meanInterval = 0F;
        firstTimestamp = 0L;
        sampleCount = 0L;
        calibrationTime = 0L;

        lastMagnitude = 0F;
        previousTime = 0L;

        peakValue = 0F;
        lastPeakTime = 0L;

        valley = 0F;
        valleyTime = 0L;
        awaitingStep = false;
        rising = true;

        lastStepTime = 0L;
        stepCount = 0;
    }

    public void processSample(float[] values, long now, int accuracy) {

        if (meanInterval == 0F) {

            if (firstTimestamp == 0L){
                firstTimestamp = now;
            }
            // For example, 50 samples over 245 ms give 245 / 49 = 5 ms and a window of 12. A zero
            // span falls back to 150 ms, about 3.06 ms each, giving a window of 19. A mean above
            // 60 ms gives 0, which is raised to 1. The 50th sample itself is not smoothed.
            if (++sampleCount == 50L) {
                calibrationTime = now;
                long deltaTime = now - firstTimestamp;
                meanInterval = (float)((deltaTime == 0L ? 150L : deltaTime) / 49.0);
                windowSize = (int)(60.0F / meanInterval);
                if (windowSize == 0) {
                    windowSize = 1;
                }
                magnitudeWindow = new float[windowSize];
            }

        } else {

            float previousMagnitude = lastMagnitude;
            long previousSampleTime = previousTime;
            double h = Math.sqrt(Math.pow(values[0], 2.0D) + Math.pow(values[1], 2.0D) + Math.pow(values[2], 2.0D));
            // lastMagnitude now holds the new smoothed value, while previousMagnitude keeps the
            // candidate peak or valley.
            float magnitude = lastMagnitude = this.smoothMagnitude((float)h);
            previousTime = now;

            // Equal consecutive magnitudes satisfy neither this test nor the peak test, so they
            // change nothing.
            if (magnitude > previousMagnitude && !rising) { // 波谷
                valley = previousMagnitude;
                valleyTime = previousSampleTime;
                rising = true;

                // 再次检测波峰时 判断上升时间(振幅大 且 时间间隔大于300ms)
                if (peakValue - previousMagnitude > this.peakThreshold && previousSampleTime - lastStepTime > minStepInterval && awaitingStep) { // 定义的步伐时间
                    // lastStepTime takes the valley's sample time, while the reading is stamped
                    // with now; clearing awaitingStep blocks another step until a new peak is
                    // kept.
                    lastStepTime = previousSampleTime;
                    awaitingStep = false;
                    onReading(StepCounterReading.builder()
                            .setTimestamp(now)
                            .setCounter(++stepCount)
                            .setAccuracy(accuracy)
                            .build());
                }
            }

            // 峰值
            if (lastMagnitude < previousMagnitude && rising) {

                // A peak is kept if it beats peakValue, or if it rises more than 1 above the last
                // valley over 250 ms after the last kept peak; peakValue is not reset after a
                // step.
                if (previousMagnitude > peakValue ||
                        (previousMagnitude - valley > valleyThreshold && (previousSampleTime - lastPeakTime) > minPeakInterval)) {
                    peakValue = previousMagnitude;
                    lastPeakTime = previousSampleTime;
                    awaitingStep = true;
                }

                rising = false;
            }
        }
    }

    public final float smoothMagnitude(float magnitude) {
        // Drops the oldest value, held in the last slot, and adds the new one. Slots start at 0,
        // so with a window of 12 and a steady 9.8 the first result is about 0.82, reaching 9.8
        // only after 12 samples. The window is allocated during calibration, before the first
        // call.
        windowSum = windowSum - magnitudeWindow[(windowSize - 1)] + magnitude;
        for (int index = windowSize - 1; index >= 0; --index){
            if (index == 0){
                magnitudeWindow[index] = magnitude;
            } else {
                magnitudeWindow[index] = magnitudeWindow[index - 1];
            }
        }
        return windowSum / windowSize;
    }
}
