/*
 * Draws one event location as a marker. The marker background is loaded through the shared
 * ImageLoader and made mutable. The event photo is then loaded round-cropped and painted on top of
 * it. floorId and rawData map levelId and the event onto the general marker contract.
 */
package com.bramerel.dropin.core.marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.core.graphics.drawable.toBitmap
import coil.ImageLoader
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.bramerel.dropin.R
import com.bramerel.dropin.core.data.remote.model.Event
import org.koin.core.context.GlobalContext

/**
 * One location of an event: its photo, round, on the marker background.
 */
data class EventMarker(
    val eventId: String,
    val locationId: String,
    override val lat: Double,
    override val lon: Double,
    val photoUrl: String,
    override val anchor: String = "bottom",
    override val buildingId: String? = null,
    val levelId: String? = null,
    val ordinal: Int? = null,
    val event: Event,
) : DropInMarker {
    /**
     * levelId serves as the floor id.
     */
    override val floorId: String?
        get() = levelId
    override val rawData: Any
        get() = event

    /**
     * The photo is left out when it cannot be loaded.
     */
    override suspend fun drawMarker(context: Context): Bitmap {
        // The ImageLoader comes from Koin's global context, so Koin must be started before any
        // marker is drawn.
        val imageLoader = GlobalContext.get().get<ImageLoader>()
        // Scaled to 108x126 px and copied as mutable ARGB_8888, because a Canvas can draw only on
        // a mutable bitmap; the !! throws if the background cannot be loaded.
        val bitmap = imageLoader.execute(ImageRequest.Builder(context).data(R.drawable.poi_marker_bg).build())
            .drawable!!.toBitmap(108, 126).copy(Bitmap.Config.ARGB_8888, true)
        // Hardware bitmaps are turned off, so the photo can be turned into a software bitmap and
        // drawn on the canvas.
        val photo = imageLoader.execute(
            ImageRequest.Builder(context).data(photoUrl).allowHardware(false)
                .transformations(CircleCropTransformation()).build()
        ).drawable
        if (photo != null) {
            // A 90 px photo at offset 9 leaves 9 px on each side within the 108 px width, so it
            // sits centred near the top of the 126 px background.
            Canvas(bitmap).drawBitmap(photo.toBitmap(90, 90, Bitmap.Config.ARGB_8888), 9f, 9f, null)
        }
        return bitmap
    }
}
