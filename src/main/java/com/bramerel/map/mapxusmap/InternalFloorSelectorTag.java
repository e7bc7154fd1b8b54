/*
 * Holds the tag string naming the internal floor selector.
 */
package com.bramerel.map.mapxusmap;

public final class InternalFloorSelectorTag {
    public static final String internalFloorSelectorTag = "InternalFloorSelector";
}
