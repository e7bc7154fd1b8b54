/*
 * Plain data holder for one location reading: latitude, longitude, timestamp and accuracy. Each is
 * public and also reachable through a getter and a setter, with a version field initialized to 1.
 */
package com.bramerel.positioning.positioning;

public class LocationSample {
    public double latitude;
    public double longitude;
    /**
     * The timestamp is stored exactly as given; no unit or clock source is enforced here.
     */
    public long timestamp;
    public float accuracy;
    public int version = 1;

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getAccuracy() {
        return accuracy;
    }
}
