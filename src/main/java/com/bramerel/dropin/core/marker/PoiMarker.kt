/*
 * Renders a point-of-interest marker as a bitmap for the map, identified only by its poi id.
 * drawMarker picks between a custom image framed on a bundled background and a category icon. The
 * custom path falls back to the category path when its image doesn't load. The category path tries
 * the icon URL, then the default URL, then a bundled drawable. Both paths take the ImageLoader
 * from Koin's global context, so Koin must be started before any marker is drawn.
 */
package com.bramerel.dropin.core.marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.drawable.toBitmapOrNull
import coil.ImageLoader
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.bramerel.dropin.R
import com.bramerel.dropin.api.constant.IconUrls
import org.koin.core.context.GlobalContext

/**
 * POI 数据标记
 */
class PoiMarker(
    val poiId: String,
    override val lat: Double,
    override val lon: Double,
    val icon: IconUrls,
    override val anchor: String = "bottom",
    override val buildingId: String?,
    override val floorId: String?,
    private val customizedIcon: String? = null
) : DropInMarker {
    override val rawData: Any
        get() = poiId

    /**
     * A non-null customizedIcon takes the framed path, and a null one goes straight to the
     * category icon; the framed path can still end up in drawCategoryIcon.
     */
    override suspend fun drawMarker(context: Context): Bitmap {
        if (customizedIcon == null) {
            return drawCategoryIcon(context)
        } else {
            return drawCustomizedIcon(context)
        }
    }

    private suspend fun drawCustomizedIcon(
        context: Context
    ): Bitmap {
        // Pixel sizes: the background is 108×126 and the circle-cropped custom icon is 90×90.
        val width = 108.toFloat()
        val height = 126.toFloat()
        val iconSize = 90.toFloat()

        val imageLoader = GlobalContext.get().get<ImageLoader>()
        val result =
            imageLoader.execute(
                ImageRequest.Builder(context).data(R.drawable.poi_marker_bg).build()
            )
        // A mutable software copy: the loaded background may be a hardware or immutable bitmap, and
        // is the loader's cached image.
        val bitmap = result.drawable!!.toBitmap(width.toInt(), height.toInt()).copy(Bitmap.Config.ARGB_8888, true)
        var iconBitmap: Bitmap? = null
        // Hardware bitmaps are turned off so the circle-cropped result can be rasterised with
        // toBitmap into an ARGB_8888 bitmap for drawing onto the background canvas.
        val customizedDrawable =
            imageLoader.execute(
                ImageRequest.Builder(context).data(customizedIcon)
                    .allowHardware(false)
                    .transformations(CircleCropTransformation()).build()
            ).drawable
        if (customizedDrawable != null) {
            iconBitmap =
                customizedDrawable.toBitmap(iconSize.toInt(), iconSize.toInt(), Bitmap.Config.ARGB_8888)
        }

        if (iconBitmap != null) {
            val canvas = Canvas(bitmap)
            val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            bitmapPaint.style = Paint.Style.FILL_AND_STROKE
            // The same offset serves both axes: (108 − 90) / 2 = 9. The icon is centred
            // horizontally and spans y 9 to 99, which leaves 27 px of the 126 px background below
            // it.
            val offset = (width - iconSize) / 2
            canvas.drawBitmap(
                iconBitmap,
                offset,
                offset,
                bitmapPaint
            )
            return bitmap
        } else {
            // When the custom image yields no drawable, the marker still renders, using the
            // category icon instead.
            return drawCategoryIcon(context)
        }
    }

    private suspend fun drawCategoryIcon(
        context: Context
    ): Bitmap {
        val iconSize = 108
        val imageLoader = GlobalContext.get().get<ImageLoader>()
        val iconUrl =
            ImageRequest
                .Builder(context)
                .data(icon.url)
                .size(iconSize)
                .build()
        // A missing drawable, or one toBitmapOrNull can't convert, leaves bitmap null, which sends
        // the request on to icon.defaultUrl at the same 108 px size.
        var drawable = imageLoader.execute(iconUrl).drawable
        var bitmap = drawable?.toBitmapOrNull()
        if (bitmap == null) {
            val request =
                ImageRequest.Builder(context)
                    .data(icon.defaultUrl)
                    .size(iconSize)
                    .build()
            drawable = imageLoader.execute(request).drawable
            bitmap = drawable?.toBitmapOrNull()
        }
        // Last resort after both URLs fail: a drawable from the map library's resources,
        // rasterised at 108×108. The !! requires that this resource resolve.
        if (bitmap == null) {
            drawable = AppCompatResources.getDrawable(
                context,
                com.bramerel.map.mapxusmap.R.drawable.maplibre_marker_icon_default
            )!!
            bitmap = drawable.toBitmap(iconSize, iconSize)
        }
        return bitmap
    }

    /**
     * Two markers count as the same POI when their poi ids match, whatever their position, floor
     * or icon. hashCode agrees with this by hashing poiId alone.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is PoiMarker) {
            return false
        }
        return other.poiId == this.poiId
    }

    override fun hashCode(): Int {
        return poiId.hashCode()
    }
}
