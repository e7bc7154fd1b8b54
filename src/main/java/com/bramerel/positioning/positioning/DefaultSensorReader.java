/*
 * Extends the positioning component so that each sensor reading and each published fix is also
 * copied into volatile fields that SensorDataProvider callers can poll from another thread. A
 * reading updates the latest time before the base class handles it. A fix is turned into a
 * location sample and floor info before the base class publishes it. The setters let callers
 * overwrite any held value until the next reading or fix replaces it.
 */
package com.bramerel.positioning.positioning;

import android.content.Context;

/**
 * The positioning engine with the latest reading time, position and floor kept for
 * SensorDataProvider's readers.
 */
public class DefaultSensorReader extends PositioningComponent implements SensorDataProvider {

    /**
     * Volatile so that a reference written on the sensor or positioning thread is seen by other
     * threads reading through the getters. The reading holder and label are set only through their
     * setters.
     */
    private volatile TimeHolder latestReading;
    private volatile ReadingHolder readingHolder;
    private volatile LocationSample locationSample;
    private volatile PositioningFloorInfo floorInfo;
    private volatile Label label;

    public DefaultSensorReader(Context context) {
        super(context);
    }

    @Override
    protected void onSensorReading(SensorReading reading) {
        // Stored before the base class runs, so anything it triggers already sees this reading's
        // time.
        latestReading = new TimeHolder(reading.getTimestamp());
        super.onSensorReading(reading);
    }

    @Override
    protected void publish(PositionFix fix) {
        LocationSample sample = new LocationSample();
        sample.setLatitude(fix.getLatitude());
        sample.setLongitude(fix.getLongitude());
        sample.setTimestamp(fix.getTimestamp());
        sample.setAccuracy(fix.getAccuracy());
        locationSample = sample;
        // A fix with no floor stores null, which clears floor info left from an earlier fix.
        PositioningFloorInfo info = null;
        if (fix.getFloor() != null) {
            info = new PositioningFloorInfo();
            info.setId(fix.getFloor().getId());
            // The floor's code becomes the name, and its ordinal becomes the floor number.
            info.setName(fix.getFloor().getCode());
            info.setFloorNumber(fix.getFloor().getOrdinal());
        }
        floorInfo = info;
        super.publish(fix);
    }

    @Override
    public TimeHolder getLatestReading() {
        return latestReading;
    }

    @Override
    public void setLatestReading(TimeHolder reading) {
        latestReading = reading;
    }

    @Override
    public ReadingHolder getReadingHolder() {
        return readingHolder;
    }

    @Override
    public void setReadingHolder(ReadingHolder reading) {
        readingHolder = reading;
    }

    @Override
    public LocationSample getLocationSample() {
        return locationSample;
    }

    @Override
    public void setLocationSample(LocationSample reading) {
        locationSample = reading;
    }

    @Override
    public PositioningFloorInfo getFloorInfo() {
        return floorInfo;
    }

    @Override
    public void setFloorInfo(PositioningFloorInfo reading) {
        floorInfo = reading;
    }

    @Override
    public Label getLabel() {
        return label;
    }

    @Override
    public void setLabel(Label label) {
        this.label = label;
    }

    /**
     * Stops positioning and lets go of the sensors and listeners.
     */
    @Override
    public void release() {
        stop();
        samplingManager.removeAllSensors();
        samplingManager.removeAllListeners();
    }

    @Override
    public void startSensor() {
        start();
    }

    @Override
    public void stopSensor() {
        stop();
    }
}
