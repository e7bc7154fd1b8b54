package com.bramerel.positioning.positioning;

/**
 * Listener for sampled sensor readings and sampling state changes.
 */
public interface SamplingListener {

  /**
   * Called when sampling is stopped.
   */
  void stop();

  /**
   * Callback that receives a sensor reading from the Sampling Manager.
   */
  void onReading(SensorReading reading);

  /**
   * Called when sampling is started.
   */
  void start();
}
