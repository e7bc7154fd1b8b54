/*
 * Holds a list of telephony values as a SensorReading, built through SensorReading's self-typed
 * builder so that inherited builder setters keep returning the concrete builder type.
 */
package com.bramerel.positioning.positioning;

/**
 * Telephony state as CellularSensor.collectCellData lists it.
 */
public class CellularReading extends SensorReading {
    /**
     * The array is stored as given, not copied, so later changes to the array passed to setValues
     * show in the reading.
     */
    public final Object[] values;

    public CellularReading(CellularReadingBuilder<?, ?> b) {
        super(b);
        this.values = b.values;
    }

    /**
     * Returns the only concrete builder. Its self() returns this, so every chained setter keeps
     * the CellularReadingBuilderImpl type until build.
     */
    public static CellularReadingBuilder<?, ?> builder() {
        return new CellularReadingBuilderImpl();
    }

    @Override
    public SensorType getSensorType() {
        return SensorType.Cellular;
    }

    public abstract static class CellularReadingBuilder<C extends CellularReading, B extends CellularReadingBuilder<C, B>> extends SensorReadingBuilder<C, B> {
        private Object[] values;

        public B setValues(Object[] values) {
            this.values = values;
            return self();
        }
    }

    private static final class CellularReadingBuilderImpl extends CellularReadingBuilder<CellularReading, CellularReadingBuilderImpl> {
        @Override
        protected CellularReadingBuilderImpl self() {
            return this;
        }

        @Override
        public CellularReading build() {
            return new CellularReading(this);
        }
    }
}
