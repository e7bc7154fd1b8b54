/*
 * Builds the list of SensorTypes this device can offer. Hardware sensors are first mapped through
 * SensorType.fromType. Types that need no sensor check are then appended, and last come the types
 * derived from entries already in the list.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class SensorCapabilities {

    public static List<SensorType> getAvailableSensors(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ALL);
        List<SensorType> returnSensors = new ArrayList<>();
        for (Sensor sensor : list) {
            // If two hardware sensors map to the same SensorType, that type is kept only once; a
            // sensor with no SensorType (a light sensor) is left out.
            SensorType sensorType = SensorType.fromType(sensor.getType());
            if (sensorType != null && !returnSensors.contains(sensorType))
                returnSensors.add(sensorType);
        }
        // Added only when no hardware step counter mapped to StepCounter but an Accelerometer did,
        // the same either-or rule registerSensor uses.
        if (!returnSensors.contains(SensorType.StepCounter) && returnSensors.contains(SensorType.Accelerometer)) {
            returnSensors.add(SensorType.StepCounter);
        }
        //添加Wifi
        returnSensors.add(SensorType.Wifi);
        //添加Bluetooth
        returnSensors.add(SensorType.Bluetooth);
        //添加gps
        returnSensors.add(SensorType.GPS);
        // Like Wifi, Bluetooth and GPS above, these are appended with no device check and no
        // duplicate check.
        returnSensors.add(SensorType.Gnss);
        returnSensors.add(SensorType.GpsSatellite);
        returnSensors.add(SensorType.Cellular);
        // These derived checks run after the fixed entries, and RotationVectorFused is added
        // before the Direction check so that check can see it. Example: with Accelerometer,
        // Gyroscope and RotationVector mapped, the list gains StepCounter (if it is absent),
        // RotationVectorFused, MotionState and Direction.
        if (returnSensors.contains(SensorType.Gyroscope) && returnSensors.contains(SensorType.RotationVector)) {
            returnSensors.add(SensorType.RotationVectorFused);
        }
        if (returnSensors.contains(SensorType.Accelerometer)) {
            returnSensors.add(SensorType.MotionState);
        }
        if (returnSensors.contains(SensorType.Orientation)) {
            returnSensors.add(SensorType.PostureDetector);
        }
        if (returnSensors.contains(SensorType.RotationVector) || returnSensors.contains(SensorType.RotationVectorFused)) {
            returnSensors.add(SensorType.Direction);
        }
        return returnSensors;
    }

}
