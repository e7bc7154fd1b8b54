/*
 * Holds the tag string naming the selector.
 */
package com.bramerel.map.mapxusmap;

public final class SelectorTags {
    public static final String selectorTag = "BramerelSelector";
}
