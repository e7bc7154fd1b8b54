/*
 * Turns each orientation sensor event into one PostureDetectorReading by thresholding absolute
 * pitch and roll. The reading carries the state, the event's accuracy and a wall-clock time from
 * epochMillis.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/** How the device is held, from the orientation sensor: flat (pitch and roll under 30°), upright (one over 60°) or tilted. */
public class PostureDetectorSensor extends HardwareSensor {

    public static PostureDetectorSensor instance;

    public PostureDetectorSensor(Context context, int frequency) {
        super(context, frequency, SensorType.PostureDetector, Sensor.TYPE_ORIENTATION);
    }

    public static synchronized PostureDetectorSensor getInstance(Context context, int frequency) {
        if (instance == null) {
            instance = new PostureDetectorSensor(context, frequency);
        }
        return instance;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For TYPE_ORIENTATION, values[1] is pitch and values[2] is roll in degrees; abs makes
        // tilting either way count the same.
        float pitch = Math.abs(event.values[1]);
        float roll = Math.abs(event.values[2]);
        // Flat is tested first, then Upright, and anything else is Tilted; e.g. pitch 45 and roll
        // 10 fail Flat (45 ≥ 30) and Upright (neither over 60), so Tilted. Exactly 30 or 60 also
        // gives Tilted.
        PostureState state = pitch < 30 && roll < 30 ? PostureState.Flat
                : pitch > 60 || roll > 60 ? PostureState.Upright : PostureState.Tilted;
        onReading(PostureDetectorReading.builder().postureState(state).accuracy(event.accuracy)
                .timestamp(epochMillis(event)).build());
    }
}
