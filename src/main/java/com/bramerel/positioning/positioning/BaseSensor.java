/*
 * Holds the state every sensor shares and routes its readings: a subclass calls onReading, which
 * passes the reading to the one listener if set and drops it otherwise. Starting and stopping are
 * left to subclasses, which may report them through the listener's onStart and onStop. Frequency
 * stays -1 and running false until a subclass sets them.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;

import lombok.EqualsAndHashCode;

/**
 * 传感器基类，按传感器类型判等
 */
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public abstract class BaseSensor {

    protected Context context;
    protected SensorListener listener;
    @EqualsAndHashCode.Include
    protected SensorType sensorType;
    protected int frequency = -1;
    protected boolean running = false;

    public void setListener(SensorListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    public int getFrequency() {
        return frequency;
    }

    public void  onReading(SensorReading reading) {
        if (listener!= null ) {
            listener.onReading(reading);
        }
    }

    public abstract SensorType getSensorType();
    public abstract void start();
    public abstract void stop();

    public interface SensorListener{
        void onReading(SensorReading reading);
        void onStop(SensorType sensorType);
        void onStart(SensorType sensorType);
    }
}
