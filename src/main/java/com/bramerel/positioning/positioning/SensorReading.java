/*
 * Holds the two timestamps that every reading shares, and the self-typed builder that subclasses
 * extend. The recursive generics let a chain mix setters from this class and from a subclass and
 * still end in the subclass's build().
 */
package com.bramerel.positioning.positioning;

/**
 * Base of every sensor reading. Subclasses extend {@link SensorReadingBuilder} by hand or through
 * Lombok's {@code @SuperBuilder}; both setter styles ({@code timestamp()} and {@code setTimestamp()})
 * are offered.
 */
public class SensorReading {

    /**
     * Wall-clock time of the reading in epoch milliseconds.
     */
    protected final long timestamp;
    /**
     * The sensor's own clock in milliseconds, where the sensor has one.
     */
    protected final long sensorTimestamp;

    /**
     * Both times are copied from the builder, and any not set there stay 0.
     */
    protected SensorReading(SensorReadingBuilder<?, ?> b) {
        this.timestamp = b.timestamp;
        this.sensorTimestamp = b.sensorTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Readings that do not override this are gyroscope readings (the uncalibrated one).
     */
    public SensorType getSensorType() {
        return SensorType.Gyroscope;
    }

    /**
     * C is the reading type being built and B the concrete builder that self() returns.
     */
    public abstract static class SensorReadingBuilder<C extends SensorReading, B extends SensorReadingBuilder<C, B>> {
        private long timestamp;
        private long sensorTimestamp;

        public B timestamp(long timestamp) {
            this.timestamp = timestamp;
            return self();
        }

        /**
         * Alias of timestamp(long) for set-style chains such as PressureReading's builder.
         */
        public B setTimestamp(long timestamp) {
            return timestamp(timestamp);
        }

        public B sensorTimestamp(long sensorTimestamp) {
            this.sensorTimestamp = sensorTimestamp;
            return self();
        }

        /**
         * Subclasses return this typed as B, so chained calls keep the subclass builder type.
         */
        protected abstract B self();

        public abstract C build();

        @Override
        public String toString() {
            return "SensorReading.SensorReadingBuilder(timestamp=" + timestamp + ", sensorTimestamp=" + sensorTimestamp + ")";
        }
    }
}
