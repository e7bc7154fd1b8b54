/*
 * Wraps the device gyroscope, and getInstance lazily creates one shared instance. The listener
 * keeps only events whose type matches sensorType's code, turns each into a GyroscopeReading with
 * a wall-clock time and a boot-clock millisecond time, and hands it to onReading. start registers
 * the listener at game rate unless frequency is -1. stop unregisters it unconditionally, and each
 * method notifies the start/stop listener if one is set.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class GyroscopeSensor extends BaseSensor {

  public final SensorManager sensorManager;
  public final Sensor gyroscopeSensor;
  public final SensorEventListener sensorListener;

  public static GyroscopeSensor instance;

  /**
   * Creates the instance on the first call with double-checked locking. Later calls only replace
   * its frequency and keep the first call's context.
   */
  public static GyroscopeSensor getInstance(Context context, int frequency) {
    if (instance == null) {
      synchronized (GyroscopeSensor.class) {
        if (instance == null) {
          instance = new GyroscopeSensor(context, frequency);
        } else {
          instance.frequency = frequency;
        }
      }
    } else {
      instance.frequency = frequency;
    }
    return instance;
  }

  public GyroscopeSensor(Context context, int frequency) {
    this.context = context;
    this.frequency = frequency;
    sensorManager = (SensorManager) context.getSystemService(
        Context.SENSOR_SERVICE);
    this.sensorType = SensorType.Gyroscope;
    gyroscopeSensor = sensorManager
        .getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    sensorListener = new SensorEventListener() {
      @Override
      public void onAccuracyChanged(Sensor sensor, int accuracy) {

      }

      @Override
      public void onSensorChanged(SensorEvent event) {
        // Example of the shift below: if the clock since boot reads 5,000,000,000 ns and the
        // event's timestamp is 4,980,000,000 ns, the event is 20 ms old. Its timestamp is then the
        // current wall time minus 20, and sensorTimestamp is 4,980.
        if (event.sensor.getType() == sensorType.getCode()) {
          // event.timestamp is nanoseconds since boot; shift it to wall-clock millis
          onReading(GyroscopeReading.builder()
              .values(event.values)
              .accuracy(event.accuracy)
              .timestamp(System.currentTimeMillis() - (SystemClock
                  .elapsedRealtimeNanos() - event.timestamp) / 1_000_000)
              .sensorTimestamp(event.timestamp / 1_000_000)
              .build());
        }
      }
    };
  }

  @Override
  public SensorType getSensorType() {
    return sensorType;
  }

  @Override
  public void start() {
    running = true;
    // A frequency of -1 leaves the listener unregistered and sends no onStart, though running is
    // still set. Any other value registers at SENSOR_DELAY_GAME, whatever the number is.
    if (frequency != -1) {
      sensorManager.registerListener(sensorListener, gyroscopeSensor,
          SensorManager.SENSOR_DELAY_GAME);
      if (listener != null)
        listener.onStart(sensorType);
    }
  }

  @Override
  public void stop() {
    running = false;
    sensorManager.unregisterListener(sensorListener, gyroscopeSensor);
    if (listener != null)
      listener.onStop(sensorType);
  }
}
