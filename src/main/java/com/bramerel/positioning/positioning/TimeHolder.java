/*
 * Wraps a single timestamp given at construction, with a version number defaulting to 1.
 */
package com.bramerel.positioning.positioning;

public class TimeHolder {

    public long timestamp;

    public int version = 1;

    public TimeHolder(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
