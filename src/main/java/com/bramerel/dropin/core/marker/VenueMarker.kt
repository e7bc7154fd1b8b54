/*
 * A marker for a venue with no building or floor, so it is placed on the outdoor map. Its bitmap
 * is the map library's default marker icon, and rawData is the venue.
 */
package com.bramerel.dropin.core.marker

import android.content.Context
import android.graphics.Bitmap
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo

/**
 * A venue at its label centre, outside any building.
 */
data class VenueMarker(
    val venue: VenueInfo,
    val id: String,
    override val lat: Double,
    override val lon: Double,
    override val anchor: String = "bottom",
) : DropInMarker {
    override val buildingId: String?
        get() = null
    override val floorId: String?
        get() = null
    override val rawData: Any
        get() = venue

    /**
     * Nothing is loaded, so it returns at once even though it is a suspend function; the !! throws
     * if the drawable is missing, and the result is a 108x108 px square.
     */
    override suspend fun drawMarker(context: Context): Bitmap =
        AppCompatResources.getDrawable(context, com.bramerel.map.mapxusmap.R.drawable.maplibre_marker_icon_default)!!
            .toBitmap(108, 108)
}
