/*
 * Holds one Wi-Fi scan as a map from access point address to measurement, and is built through a
 * self-typed builder. builder() returns the private implementation, and its build() passes itself
 * to the constructor. The constructor copies the builder's map into a new LinkedHashMap, so later
 * changes to the builder's map do not reach the reading and the map's iteration order is kept.
 * getBssids and getReading read that copy. The duplicatesRemoved flag is carried from builder to
 * reading and can still be changed on the reading afterwards.
 */
package com.bramerel.positioning.positioning;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * One Wi-Fi scan: the access points heard, in scan order, with their measurements.
 */
public class FingerprintDatabase extends SensorReading {

    /**
     * Iterates in the order of the supplied map, because the constructor copies it into a
     * LinkedHashMap.
     */
    private final Map<MacAddress, Entry> entries;
    private boolean duplicatesRemoved;
    private boolean globalLocate;

    public FingerprintDatabase(FingerprintDatabaseBuilder<?, ?> b) {
        super(b);
        // A null map from the builder gives an empty reading rather than a null field, so
        // getBssids and getReading always have a map to read.
        this.entries = b.entries == null ? new LinkedHashMap<>() : new LinkedHashMap<>(b.entries);
        this.duplicatesRemoved = b.duplicatesRemoved;
    }

    public static FingerprintDatabaseBuilder<?, ?> builder() {
        return new FingerprintDatabaseBuilderImpl();
    }

    @Override
    public SensorType getSensorType() {
        return SensorType.Wifi;
    }

    public Set<MacAddress> getBssids() {
        // The view is read-only but live: it follows the keys of the internal map and rejects add
        // or remove.
        return Collections.unmodifiableSet(entries.keySet());
    }

    public Entry getReading(MacAddress bssid) {
        // Returns null when the address was not heard in this scan.
        return entries.get(bssid);
    }

    /**
     * True when access points unchanged since the previous scan were left out.
     */
    public boolean isDuplicatesRemoved() {
        return duplicatesRemoved;
    }

    public void setDuplicatesRemoved(boolean duplicatesRemoved) {
        this.duplicatesRemoved = duplicatesRemoved;
    }

    public boolean isGlobalLocate() {
        return globalLocate;
    }

    @Override
    public String toString() {
        return "FingerprintDatabase(timestamp=" + timestamp + ", entries=" + entries + ", duplicatesRemoved=" + duplicatesRemoved + ")";
    }

    /**
     * One access point's measurement.
     */
    public static class Entry {
        private final int level;
        private final int frequency;
        private final long timestampMicrosSinceBoot;
        private final long epochMillis;

        public Entry(int level, int frequency, long timestampMicrosSinceBoot, long epochMillis) {
            this.level = level;
            this.frequency = frequency;
            this.timestampMicrosSinceBoot = timestampMicrosSinceBoot;
            this.epochMillis = epochMillis;
        }

        /**
         * The scan's own timestamp, in microseconds since boot.
         */
        public long getTimestamp() {
            return timestampMicrosSinceBoot;
        }

        public int getRssi() {
            return level;
        }

        @Override
        public String toString() {
            return "Entry(level=" + level + ", frequency=" + frequency + ", timestamp=" + timestampMicrosSinceBoot + ", epochMillis=" + epochMillis + ")";
        }
    }

    /**
     * The two type parameters let each setter return self() typed as the concrete builder, so a
     * subclass builder keeps chaining its own setters.
     */
    public abstract static class FingerprintDatabaseBuilder<C extends FingerprintDatabase, B extends FingerprintDatabaseBuilder<C, B>> extends SensorReadingBuilder<C, B> {
        private Map<MacAddress, Entry> entries;
        private boolean duplicatesRemoved;

        /**
         * Only the reference is stored here; the copy is made in the constructor when build()
         * runs.
         */
        public B setEntries(Map<MacAddress, Entry> entries) {
            this.entries = entries;
            return self();
        }

        public B setDuplicatesRemoved(boolean duplicatesRemoved) {
            this.duplicatesRemoved = duplicatesRemoved;
            return self();
        }
    }

    private static final class FingerprintDatabaseBuilderImpl extends FingerprintDatabaseBuilder<FingerprintDatabase, FingerprintDatabaseBuilderImpl> {
        @Override
        protected FingerprintDatabaseBuilderImpl self() {
            return this;
        }

        @Override
        public FingerprintDatabase build() {
            return new FingerprintDatabase(this);
        }
    }
}
