/*
 * Carries a collection of GPS satellites as a sensor reading tagged GpsSatellite. It uses the same
 * self-typed builder pattern as the other readings: newBuilder() supplies the concrete builder,
 * setters chain through self(), and build() hands the builder to the constructor.
 */
package com.bramerel.positioning.positioning;

import android.location.GpsSatellite;

public class GpsSatelliteReading extends SensorReading {
    private Iterable<GpsSatellite> satellites;

    public GpsSatelliteReading(GpsSatelliteReadingBuilder<?, ?> b) {
        super(b);
        // Keeps the builder's iterable reference; a reading built without setSatellites holds
        // null.
        this.satellites = b.satellites;
    }

    public static GpsSatelliteReadingBuilder<?, ?> newBuilder() {
        return new GpsSatelliteReadingBuilderImpl();
    }

    @Override
    public SensorType getSensorType() {
        return SensorType.GpsSatellite;
    }

    public abstract static class GpsSatelliteReadingBuilder<C extends GpsSatelliteReading, B extends GpsSatelliteReadingBuilder<C, B>> extends SensorReading.SensorReadingBuilder<C, B> {
        private Iterable<GpsSatellite> satellites;

        public GpsSatelliteReadingBuilder() {
        }

        /**
         * Returning self() instead of this keeps the concrete builder type, so further base or
         * subclass setters can chain.
         */
        public B setSatellites(Iterable<GpsSatellite> values) {
            this.satellites = values;
            return this.self();
        }

        @Override
        public abstract B self();

        public abstract C build();

        @Override
        public String toString() {
            return "GpsSatelliteReading.GpsSatelliteReadingBuilder(super=" + super.toString() + ", values=" + this.satellites + ")";
        }
    }

    /**
     * The only concrete builder; newBuilder() returns it typed as its wildcard parent, so callers
     * never name this class.
     */
    private static final class GpsSatelliteReadingBuilderImpl extends GpsSatelliteReadingBuilder<GpsSatelliteReading, GpsSatelliteReadingBuilderImpl> {
        private GpsSatelliteReadingBuilderImpl() {
        }

        @Override
        public GpsSatelliteReadingBuilderImpl self() {
            return this;
        }

        @Override
        public GpsSatelliteReading build() {
            return new GpsSatelliteReading(this);
        }
    }
}
