/*
 * Holds the tag string naming the map state.
 */
package com.bramerel.map.mapxusmap;

public final class MapStateTags {
    public static final String mapStateTag = "BramerelMapState";
}
