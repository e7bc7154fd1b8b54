/*
 * Immutable distance and heading pair with no validation, so a negative distance or a heading
 * outside 0–360 is kept as given.
 */
package com.bramerel.positioning.positioning;

/**
 * A move of the user: the distance walked in metres along a heading in degrees clockwise from north.
 */
public class Motion {
    private final double distance;
    private final double heading;

    public Motion(double distance, double heading) {
        this.distance = distance;
        this.heading = heading;
    }

    public double getDistance() {
        return distance;
    }

    public double getHeading() {
        return heading;
    }

    @Override
    public String toString() {
        return "Motion(distance=" + distance + ", heading=" + heading + ")";
    }
}
