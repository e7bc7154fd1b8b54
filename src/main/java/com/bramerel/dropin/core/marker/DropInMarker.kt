/*
 * The contract for a map marker: where it stands and how it is anchored, the data behind it, and a
 * suspending drawMarker that builds its bitmap, possibly after loading images.
 */
package com.bramerel.dropin.core.marker

import android.content.Context
import android.graphics.Bitmap

/**
 * A marker that the drop-in UI puts on the map: where it stands (on which building and floor, null
 * outdoors), where the bitmap is anchored ("bottom", "center", ...), the data it stands for, and its
 * bitmap.
 */
interface DropInMarker {
    val lat: Double
    val lon: Double
    val anchor: String
    val buildingId: String?
    val floorId: String?
    val rawData: Any

    /**
     * Suspends, so an implementation can load images before it returns the bitmap.
     */
    suspend fun drawMarker(context: Context): Bitmap
}
