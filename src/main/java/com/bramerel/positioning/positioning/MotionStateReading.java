/*
 * Records a motion state and an integer accuracy as a sensor reading tagged MotionState. A builder
 * from newBuilder() collects the state and the accuracy alongside the base reading fields, and
 * build() passes itself to the constructor, which copies both values.
 */
package com.bramerel.positioning.positioning;

public class MotionStateReading extends SensorReading {
    private MotionState motionState;
    private int accuracy;
    public MotionStateReading(MotionStateReadingBuilder<?, ?> b) {
        super(b);
        this.motionState = b.motionState;
        // If setAccuracy was never called, accuracy is 0 because the builder's int field starts at
        // zero; motionState likewise defaults to null.
        this.accuracy = b.accuracy;
    }

    public static MotionStateReadingBuilder<?, ?> newBuilder() {
        return new MotionStateReadingBuilderImpl();
    }

    @Override
    public SensorType getSensorType() {
        return SensorType.MotionState;
    }


    /**
     * Self-typed, so setAccuracy and setMotionState return the concrete builder and chain freely
     * with the base setters.
     */
    public abstract static class MotionStateReadingBuilder<C extends MotionStateReading, B extends MotionStateReadingBuilder<C, B>> extends SensorReading.SensorReadingBuilder<C, B> {
        private MotionState motionState;
        private int accuracy;
        public MotionStateReadingBuilder() {
        }

        public B setAccuracy(int accuracy) {
            this.accuracy = accuracy;
            return this.self();
        }

        public B setMotionState(MotionState motionState) {
            this.motionState = motionState;
            return this.self();
        }

        @Override
        public abstract B self();

        public abstract C build();

        @Override
        public String toString() {
            // Includes the base builder's fields through super.toString().
            return "MotionStateReading.MotionStateReadingBuilder(super=" + super.toString() + ", motionState=" + this.motionState + ", accuracy=" + this.accuracy + ")";
        }
    }

    /**
     * Fixes B to itself, so self() is just this and build() creates a MotionStateReading from the
     * collected fields.
     */
    private static final class MotionStateReadingBuilderImpl extends MotionStateReadingBuilder<MotionStateReading, MotionStateReadingBuilderImpl> {
        private MotionStateReadingBuilderImpl() {
        }

        @Override
        public MotionStateReadingBuilderImpl self() {
            return this;
        }

        @Override
        public MotionStateReading build() {
            return new MotionStateReading(this);
        }
    }
}
