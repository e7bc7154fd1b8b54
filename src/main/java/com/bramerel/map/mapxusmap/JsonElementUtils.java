/*
 * Maps a Gson JsonNull to Java null, so callers need only one null check.
 */
package com.bramerel.map.mapxusmap;

import com.google.gson.JsonElement;

public final class JsonElementUtils {
    public static <T extends JsonElement> T nullIfJsonNull(T e) {
        // Both a missing element and an explicit JSON null return null; any other element comes
        // back unchanged, keeping its subtype T.
        if (e != null && !e.isJsonNull()) {
            return e;
        } else {
            return null;
        }
    }
}
