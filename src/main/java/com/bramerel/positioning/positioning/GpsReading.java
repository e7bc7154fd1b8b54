/*
 * Wraps an Android Location as a sensor reading tagged GPS. Callers get a concrete builder from
 * newBuilder(), chain setLocation with the base setters, and build() passes the builder to the
 * constructor, which copies the location out of it.
 */
package com.bramerel.positioning.positioning;

import android.location.Location;

public class GpsReading extends SensorReading {
    private Location location;

    public GpsReading(GpsReadingBuilder<?, ?> b) {
        super(b);
        // The builder's private field is readable here because the builder is nested in this
        // class; a location that was never set stays null.
        this.location = b.location;
    }

    public static GpsReadingBuilder<?, ?> newBuilder() {
        return new GpsReadingBuilderImpl();
    }

    @Override
    public SensorType getSensorType() {
        return SensorType.GPS;
    }

    public Location getLocation() {
        return this.location;
    }

    /**
     * The recursive parameter B lets setLocation return the concrete builder type, so base and
     * subclass setters chain without casts.
     */
    public abstract static class GpsReadingBuilder<C extends GpsReading, B extends GpsReadingBuilder<C, B>> extends SensorReading.SensorReadingBuilder<C, B> {
        private Location location;

        public GpsReadingBuilder() {
        }

        public B setLocation(Location location) {
            this.location = location;
            return this.self();
        }

        @Override
        public abstract B self();

        public abstract C build();

        @Override
        public String toString() {
            return "GpsReading.GpsReadingBuilder(super=" + super.toString() + ", location=" + this.location  + ")";
        }
    }

    /**
     * Closes the recursion with itself as B, so self() returns this and build() yields a plain
     * GpsReading.
     */
    private static final class GpsReadingBuilderImpl extends GpsReadingBuilder<GpsReading, GpsReadingBuilderImpl> {
        private GpsReadingBuilderImpl() {
        }

        @Override
        public GpsReadingBuilderImpl self() {
            return this;
        }

        @Override
        public GpsReading build() {
            return new GpsReading(this);
        }
    }
}
