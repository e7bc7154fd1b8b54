/*
 * Carries one batch of GNSS raw measurements, tagged as Gnss, and is built through the inherited
 * builder, timestamp included.
 */
package com.bramerel.positioning.positioning;

import android.location.GnssMeasurement;

import java.util.List;

import lombok.experimental.SuperBuilder;

@SuperBuilder
public class GnssReading extends SensorReading{

    public List<GnssMeasurement> gnssMeasurements;

    @Override
    public SensorType getSensorType() {
        return SensorType.Gnss;
    }
}
