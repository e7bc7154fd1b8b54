/*
 * Pressure sample carried as a float array plus an accuracy code on top of the base SensorReading
 * fields. The builder collects both and the constructor copies them out after the base builder has
 * set its own fields. The self-typed generics let setters from the base builder and this one chain
 * in any order. builder() hands out the concrete PresureReadingBuilderImpl.
 */
package com.bramerel.positioning.positioning;

import java.util.Arrays;

public class PressureReading extends SensorReading {

    public float values[];

    public int accuracy;

    public PressureReading(PressureReadingBuilder<?, ?> builder) {
        super(builder);
        // Stores the array reference as is, so later writes to the caller's array show up in this
        // reading.
        this.values = builder.values;
        this.accuracy = builder.accuracy;
    }

    public static PressureReadingBuilder<?, ?> builder() {
        return new PresureReadingBuilderImpl();
    }

    public abstract static class PressureReadingBuilder<C extends PressureReading, B extends PressureReadingBuilder<C, B>> extends SensorReadingBuilder<C, B> {
        public float values[];
        public int accuracy;

        public B setAccuracy(int accuracy){
            this.accuracy = accuracy;
            return self();
        }

        public B setValues(float values[]){
            this.values = values;
            return self();
        }

        @Override
        public String toString() {
            return "PressureReading.PressureReadingBuilder(super=" + super.toString() + ", values=" + Arrays.toString(this.values) +
                    ", accuracy=" + this.accuracy + ")";
        }

        @Override
        public abstract B self();

        public abstract C build();
    }

    public static final class PresureReadingBuilderImpl extends PressureReadingBuilder<PressureReading, PresureReadingBuilderImpl> {
        public PresureReadingBuilderImpl() {}

        @Override
        public PresureReadingBuilderImpl self() {
            return this;
        }

        @Override
        public PressureReading build() {
            return new PressureReading(this);
        }
    }

    @Override
    public SensorType getSensorType() {
        // The type is fixed here rather than stored, so every PressureReading reports Pressure.
        return SensorType.Pressure;
    }
}
