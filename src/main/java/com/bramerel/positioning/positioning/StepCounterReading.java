/*
 * Carries one detected step: the running step count and the sensor accuracy. It is built through
 * the same self-typed builder scheme as the other readings and always reports StepCounter as its
 * type.
 */
package com.bramerel.positioning.positioning;

import lombok.Getter;

@Getter
public class StepCounterReading extends SensorReading {
    /**
     * Set by StepCounterSensor from ++stepCount, so it starts at 1 after each resetState and grows
     * by one per reported step.
     */
    public int counter;
    public int accuracy;

    @Override
    public SensorType getSensorType() {
        return SensorType.StepCounter;
    }

    public static StepCounterReading.StepCounterReadingBuilder<?, ?> builder() {
        return new StepCounterReading.StepCounterReadingBuilderImpl();
    }

    /**
     * The self-typed generics let setters inherited from SensorReading.SensorReadingBuilder return this builder
     * type, so chained calls can still reach setCounter.
     */
    public abstract static class StepCounterReadingBuilder<C extends StepCounterReading, B extends StepCounterReading.StepCounterReadingBuilder<C, B>> extends SensorReading.SensorReadingBuilder<C, B> {
        public int counter;
        public int accuracy;


        public B setCounter(int counter) {
            this.counter = counter;
            return self();
        }

        public B setAccuracy(int accuracy) {
            this.accuracy = accuracy;
            return self();
        }

        /**
         * Implemented by StepCounterReadingBuilderImpl to return itself, which keeps chained calls
         * on the concrete builder type.
         */
        public abstract B self();

        public abstract C build();

        public String toString() {
            return "StepCounterReading.StepCounterReadingBuilder(super=" + super.toString() + ", counter=" + this.counter + ", accuracy=" + this.accuracy + ")";
        }
    }

    public static final class StepCounterReadingBuilderImpl extends StepCounterReading.StepCounterReadingBuilder<StepCounterReading, StepCounterReading.StepCounterReadingBuilderImpl> {
        public StepCounterReadingBuilderImpl() {
        }

        public StepCounterReading.StepCounterReadingBuilderImpl self() {
            return this;
        }

        public StepCounterReading build() {
            return new StepCounterReading(this);
        }
    }

    /**
     * Copies counter and accuracy after SensorReading takes its own fields from the builder;
     * values never set stay 0.
     */
    public StepCounterReading(final StepCounterReading.StepCounterReadingBuilder<?, ?> b) {
        super(b);
        this.counter = b.counter;
        this.accuracy = b.accuracy;
    }
}
