/*
 * Renders a route transition marker as a bitmap for entrance, exit, stair up, stair down and stair
 * change points. It inflates a layout off-screen and hides the sections the direction doesn't use.
 * It then measures the view and draws it into a transparent bitmap. rawData holds the
 * DirectionNode, which decides which of the back and forward sections stay visible. floor is
 * formatted into the stair tip text. Identity rests on latitude, longitude, floor id and building
 * id.
 */
package com.bramerel.dropin.core.marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.util.gone
import java.util.Locale

class RouteTransformMarker(
    val floor: String,
    override val lat: Double,
    override val lon: Double,
    override val anchor: String = "bottom",
    override val buildingId: String?,
    override val floorId: String?,
    override val rawData: DirectionNode
) : DropInMarker {
    /**
     * Each constant carries a lowercase string code, but drawMarker switches on the constant
     * itself, not on this string.
     */
    enum class DirectionNode(val direction: String) {
        ENTER("enter"),      //入口
        EXIT("exit"),       //出口
        UP("up"),         //上楼梯
        DOWN("down"),       //下楼梯
        BACK("back"),       //楼梯换乘
        UNKNOWN("unknown")
    }

    override suspend fun drawMarker(context: Context): Bitmap {
        val inflater = LayoutInflater.from(context)
        // The view is inflated with no parent and is never attached; it exists only to be measured
        // and drawn into the bitmap.
        val markerView =
            inflater.inflate(R.layout.layout_route_transformation, null) as FrameLayout
        val layoutBack = markerView.findViewById<LinearLayout>(R.id.layout_route_back)
        val layoutForward = markerView.findViewById<LinearLayout>(R.id.layout_route_forward)


        // UP and DOWN keep only the forward section, with the formatted stair tip. BACK, ENTER and
        // EXIT keep only the back section, with its layout text unchanged. UNKNOWN hides both
        // sections.
        when (rawData) {
            DirectionNode.UP -> {
                layoutBack.gone()
                // floor is the only format argument, so the string resource needs exactly one
                // matching placeholder.
                markerView.findViewById<TextView>(R.id.tv_route_forward_content).text =
                    String.format(
                        Locale.getDefault(),
                        context.getString(R.string.upstair_tips),
                        floor
                    )

            }

            DirectionNode.DOWN -> {
                layoutBack.gone()
                markerView.findViewById<TextView>(R.id.tv_route_forward_content).text =
                    String.format(
                        Locale.getDefault(),
                        context.getString(R.string.downstair_tips),
                        floor
                    )

            }

            DirectionNode.BACK, DirectionNode.ENTER, DirectionNode.EXIT -> {
                layoutForward.gone()
            }

            DirectionNode.UNKNOWN -> {
                layoutBack.gone()
                layoutForward.gone()
            }
        }

        // UNSPECIFIED on both axes lets the view take its natural content size. The measure and
        // layout calls must come before draw, or the view has no size to render at.
        markerView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val measuredWidth = markerView.measuredWidth
        val measuredHeight = markerView.measuredHeight
        markerView.layout(0, 0, measuredWidth, measuredHeight)
        // createBitmap rejects a zero width or height, so the root layout must keep a non-zero
        // size even when both sections are gone.
        val measuredBitmap =
            Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        // Areas the view doesn't paint stay transparent, so only the marker's own shapes show on
        // the map.
        measuredBitmap.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(measuredBitmap)
        markerView.draw(canvas)
        return measuredBitmap
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is RouteTransformMarker) {
            return false
        }
        // Two markers are equal when their coordinates, floor id and building id match, as
        // hashCode has it; the floor name and direction are not compared.
        return other.lat == this.lat && other.lon == this.lon &&
                other.floorId == this.floorId && other.buildingId == this.buildingId
    }

    /**
     * The fields are joined as one string before hashing. For example, floorId "F1", buildingId
     * "B2", lat 1.5 and lon 2.0 give "F1B21.52.0", and a null id appears as "null". Markers that
     * are equal by equals produce the same string.
     */
    override fun hashCode(): Int {
        return (floorId + buildingId + lat + lon).hashCode()
    }

    override fun toString(): String {
        return "RouteTransformMarker(floor='$floor', lat=$lat, lon=$lon, anchor='$anchor', buildingId=$buildingId, floorId=$floorId, rawData=$rawData)"
    }


}
