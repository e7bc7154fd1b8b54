/*
 * Holds one gravity sample, a vector and its accuracy, built through a self-typed builder chained
 * onto SensorReading's builder; getSensorType always answers Gravity.
 */
package com.bramerel.positioning.positioning;

import java.util.Arrays;

import lombok.Getter;

/**
 * A reading of the gravity sensor
 */
@Getter
public class GravityReading extends SensorReading {
    /**
     * The device gravity acceleration
     */
    public float[] values;
    public int accuracy;

    /**
     * Get the sensor type of this reading.
     * @return the sensor type
     */
    @Override
    public SensorType getSensorType() {
        return SensorType.Gravity;
    }

    /**
     * The wildcard types let callers chain SensorReading's setters and setValues in any order
     * before build.
     */
    public static GravityReading.GravityReadingBuilder<?, ?> builder() {
        return new GravityReading.GravityReadingBuilderImpl();
    }

    public abstract static class GravityReadingBuilder<C extends GravityReading, B extends GravityReading.GravityReadingBuilder<C, B>> extends SensorReading.SensorReadingBuilder<C, B> {
        public float[] values;
        public int accuracy;

        public B setValues(float[] values) {
            this.values = values;
            return self();
        }

        public B setAccuracy(int accuracy) {
            this.accuracy = accuracy;
            return self();
        }

        /**
         * Each concrete builder returns itself here, so inherited setters keep the concrete
         * builder type.
         */
        public abstract B self();

        public abstract C build();

        public String toString() {
            return "GravityReading.GravityReadingBuilder(super=" + super.toString() + ", values=" + Arrays.toString(this.values) + ", accuracy=" + this.accuracy + ")";
        }
    }

    public static final class GravityReadingBuilderImpl extends GravityReading.GravityReadingBuilder<GravityReading, GravityReading.GravityReadingBuilderImpl> {
        public GravityReadingBuilderImpl() {
        }

        public GravityReading.GravityReadingBuilderImpl self() {
            return this;
        }

        public GravityReading build() {
            return new GravityReading(this);
        }
    }

    /**
     * Stores the builder's array reference as is, so later changes to that array show through the
     * reading; unset fields stay null and 0.
     */
    public GravityReading(final GravityReading.GravityReadingBuilder<?, ?> b) {
        super(b);
        this.values = b.values;
        this.accuracy = b.accuracy;
    }
}
