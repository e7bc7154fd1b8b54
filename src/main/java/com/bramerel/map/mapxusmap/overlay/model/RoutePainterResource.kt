package com.bramerel.map.mapxusmap.overlay.model

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.utils.BitmapUtils
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants

/**
 * Util class for storing and updating route element resources
 * The resources can be used to customize the colors and icons of the route line, start/end/waypoint
 * indoor/outdoor connectors and path-change points.
 */
public data class RoutePainterResource @JvmOverloads constructor(
    @JvmField
    public var indoorLineColor: Int = 0xff49B1D3.toInt(),
    @JvmField
    public var outdoorLineColor: Int = 0xff5ACA8B.toInt(),
    @JvmField
    public var shuttleBusLineColor: Int = 0xffF3A838.toInt(),
    @Deprecated("use dashedLineColor instead")
    @JvmField
    public var dashLineColor: Int = 0xff969696.toInt(),
    @JvmField
    public var arrowSymbolSpacing: Float = 1.0f,
    @JvmField
    public var connectorIconSize: Float = 1.0f,
    @JvmField
    public var startEndIconSize: Float = 1.0f,
    @JvmField
    public var waypointIconSize: Float = 1.0f,
    @Deprecated("use lineSymbolSize instead")
    @JvmField
    public var arrowIconSize: Float = 0.5f,
    @Deprecated("use lineSymbol instead")
    @JvmField
    public var arrowIcon: Bitmap? = null,
    @JvmField
    public var startIcon: Bitmap? = null,
    @JvmField
    public var endIcon: Bitmap? = null,
    @JvmField
    public var waypointIconList: List<Bitmap>? = null,
    @JvmField
    public var elevatorUpIcon: Bitmap? = null,
    @JvmField
    public var elevatorDownIcon: Bitmap? = null,
    @JvmField
    public var escalatorUpIcon: Bitmap? = null,
    @JvmField
    public var escalatorDownIcon: Bitmap? = null,
    @JvmField
    public var rampUpIcon: Bitmap? = null,
    @JvmField
    public var rampDownIcon: Bitmap? = null,
    @JvmField
    public var stairsUpIcon: Bitmap? = null,
    @JvmField
    public var stairsDownIcon: Bitmap? = null,
    @JvmField
    public var buildingGateIcon: Bitmap? = null,
    @JvmField
    public var isAddStartDash: Boolean = true,
    @JvmField
    public var isAddEndDash: Boolean = true,
    @JvmField
    public var isAddWaypointIcon: Boolean = true,
    @JvmField
    public var isAddWaypointDash: Boolean = true,
    @Deprecated("use inactiveRouteOpacity instead")
    @JvmField
    public var hiddenTranslucentPaths: Boolean = false,
    @JvmField
    public var lineWidth: Expression = WalkRouteOverlayConstants.DEFAULT_ROUTE_LINE_WIDTH_EXPRESSION,
    @JvmField
    public var dashedLineWidth: Expression = WalkRouteOverlayConstants.DEFAULT_ROUTE_LINE_WIDTH_EXPRESSION,
    @JvmField
    public var inactiveRouteOpacity: Float = 0.4f,
    @JvmField
    public var dashedLineColor: Int = 0xff969696.toInt(),
    @JvmField
    public var lineSymbolSize: Float = 0.5f,
    @JvmField
    public var lineSymbol: Bitmap? = null,
    @JvmField
    public var outdoorLineOpacity: Float = 1f
) {
    // Runs on every construction, including data-class copy(), and moves values from the
    // deprecated parameters to their replacements. A new field counts as unset only while it still
    // holds its default. So if a caller passes the default explicitly alongside a deprecated
    // value, the deprecated value wins.
    init {
        // Example: dashLineColor = 0xffFF0000 with dashedLineColor left at 0xff969696 gives
        // dashedLineColor = 0xffFF0000. If both are non-default, dashedLineColor is kept. The
        // literal must match both parameter defaults, or the check misfires.
        if (dashLineColor != 0xff969696.toInt() && dashedLineColor == 0xff969696.toInt()) {
            dashedLineColor = dashLineColor
        }

        // The deprecated icon is copied over only when no lineSymbol was given, so lineSymbol
        // takes precedence.
        if (arrowIcon != null && lineSymbol == null) {
            lineSymbol = arrowIcon
        }

        // Exact float comparison works here because 0.5f is exactly representable and matches the
        // parameter default. For example, arrowIconSize = 0.8f with lineSymbolSize unset gives
        // lineSymbolSize = 0.8f.
        if (arrowIconSize != 0.5f && lineSymbolSize == 0.5f) {
            lineSymbolSize = arrowIconSize
        }
    }

    /**
     * Indoor line color
     */
    public fun setIndoorLineColor(@ColorInt indoorLineColor: Int): RoutePainterResource {
        this.indoorLineColor = indoorLineColor
        // Returns this so setters can be chained on one instance; the object is modified in place,
        // not copied.
        return this
    }

    /**
     * Indoor line color, needs to be compatible with Color.parseColor()
     */
    public fun setIndoorLineColor(indoorLineColor: String): RoutePainterResource {
        // An unrecognised string makes Color.parseColor throw IllegalArgumentException, and the
        // field keeps its previous value.
        this.indoorLineColor = Color.parseColor(indoorLineColor)
        return this
    }

    /**
     * Outdoor line color
     */
    public fun setOutdoorLineColor(@ColorInt outdoorLineColor: Int): RoutePainterResource {
        this.outdoorLineColor = outdoorLineColor
        return this
    }

    /**
     * Outdoor line color, needs to be compatible with Color.parseColor()
     */
    public fun setOutdoorLineColor(outdoorLineColor: String): RoutePainterResource {
        this.outdoorLineColor = Color.parseColor(outdoorLineColor)
        return this
    }

    /**
     * Set [dashedLineColor]
     */
    @Deprecated("use setDashedLineColor instead")
    public fun setDashLineColor(@ColorInt dashLineColor: Int): RoutePainterResource {
        // Writes both fields so readers of either see the same color. Assigning the public fields
        // directly skips this syncing.
        this.dashLineColor = dashLineColor
        this.dashedLineColor = dashLineColor
        return this
    }

    /**
     * Set [dashedLineColor]
     */
    @Deprecated("use setDashedLineColor instead")
    public fun setDashLineColor(dashLineColor: String): RoutePainterResource {
        // Color.parseColor throws IllegalArgumentException on an unrecognised string. Because that
        // happens before the first assignment, neither field is changed.
        this.dashLineColor = Color.parseColor(dashLineColor)
        this.dashedLineColor = Color.parseColor(dashLineColor)
        return this
    }

    /**
     * The spacing between two lineSymbols
     */
    public fun setArrowSymbolSpacing(arrowSymbolSpacing: Float): RoutePainterResource {
        // Stored without validation; zero or negative spacing is passed on unchanged.
        this.arrowSymbolSpacing = arrowSymbolSpacing
        return this
    }

    /**
     * Whether to show dashes that near start point
     */
    public fun setAddStartDash(addStartDash: Boolean): RoutePainterResource {
        this.isAddStartDash = addStartDash
        return this
    }

    /**
     * Whether to add waypoint icons
     */
    public fun isAddWaypointIcon(isAdd: Boolean): RoutePainterResource {
        // Shares its name with the isAddWaypointIcon field. Java callers see a method and a field
        // of the same name, and setting the field directly has the same effect.
        this.isAddWaypointIcon = isAdd
        return this
    }

    /**
     * Whether to show dashes near end point
     */
    public fun setAddEndDash(addEndDash: Boolean): RoutePainterResource {
        this.isAddEndDash = addEndDash
        return this
    }

    /**
     * Whether to show the dashes near the waypoints
     */
    public fun setAddWaypointDash(addWaypointDash: Boolean): RoutePainterResource {
        this.isAddWaypointDash = addWaypointDash
        return this
    }

    /**
     * The Conversion Scaling Ratio of the Outdoor connector icons.
     */
    public fun setConnectorIconSize(connectorIconSize: Float): RoutePainterResource {
        this.connectorIconSize = connectorIconSize
        return this
    }

    /**
     * The Conversion Scaling Ratio of the start/end icons.
     */
    public fun setStartEndIconSize(startEndIconSize: Float): RoutePainterResource {
        this.startEndIconSize = startEndIconSize
        return this
    }

    /**
     * The Conversion Scaling Ratio of the waypoint icons.
     */
    public fun setWaypointIconSize(iconSize: Float): RoutePainterResource {
        this.waypointIconSize = iconSize
        return this
    }

    /**
     * The Conversion Scaling Ratio of the arrow icons.
     */
    @Deprecated("use setLineSymbolSize instead")
    public fun setArrowIconSize(arrowIconSize: Float): RoutePainterResource {
        // Keeps the deprecated size and lineSymbolSize in step; lineSymbolSize is the one set
        // last.
        this.arrowIconSize = arrowIconSize
        this.lineSymbolSize = arrowIconSize
        return this
    }

    /**
     * Defines whether the translucent routing lines are hidden, false by default
     */
    public fun setHiddenTranslucentPaths(hiddenTranslucentPaths: Boolean): RoutePainterResource {
        this.hiddenTranslucentPaths = hiddenTranslucentPaths
        return this
    }

    /**
     * Set the arrow drawable on the line, drawable can be any resolution.
     */
    @Deprecated("use setLineSymbol instead")
    public fun setArrowIcon(arrowIcon: Drawable?): RoutePainterResource {
        // Null clears both arrowIcon and lineSymbol. Each field receives its own toBitmap result,
        // and that result may be null.
        this.arrowIcon = arrowIcon?.let { toBitmap(it) }
        this.lineSymbol = arrowIcon?.let { toBitmap(it) }
        return this
    }

    /**
     * Set the start point icon, icon can be any resolution
     */
    public fun setStartIcon(startIcon: Drawable?): RoutePainterResource {
        // Passing null clears the icon. A drawable that toBitmap cannot convert also leaves the
        // icon null rather than keeping the previous one. The other icon setters behave the same
        // way.
        this.startIcon = startIcon?.let { toBitmap(it) }
        return this
    }

    /**
     * Set the end point icon, icon can be any resolution
     */
    public fun setEndIcon(endIcon: Drawable?): RoutePainterResource {
        this.endIcon = endIcon?.let { toBitmap(it) }
        return this
    }

    /**
     * Set the up icon of elevator, icon can be any resolution
     */
    public fun setElevatorUpIcon(elevatorUpIcon: Drawable?): RoutePainterResource {
        this.elevatorUpIcon = elevatorUpIcon?.let { toBitmap(it) }
        return this
    }

    /**
     * Set the down icon of elevator, icon can be any resolution
     */
    public fun setElevatorDownIcon(elevatorDownIcon: Drawable?): RoutePainterResource {
        this.elevatorDownIcon = elevatorDownIcon?.let { toBitmap(it) }
        return this
    }

    /**
     * Set the up icon of escalator, icon can be any resolution
     */
    public fun setEscalatorUpIcon(escalatorUpIcon: Drawable?): RoutePainterResource {
        this.escalatorUpIcon = escalatorUpIcon?.let { toBitmap(it) }
        return this
    }

    /**
     * Set the down icon of escalator, icon can be any resolution
     */
    public fun setEscalatorDownIcon(escalatorDownIcon: Drawable?): RoutePainterResource {
        this.escalatorDownIcon = escalatorDownIcon?.let { toBitmap(it) }
        return this
    }

    /**
     * Set the up icon of ramp, icon can be any resolution
     */
    public fun setRampUpIcon(rampUpIcon: Drawable?): RoutePainterResource {
        this.rampUpIcon = rampUpIcon?.let { toBitmap(it) }
        return this
    }

    /**
     * Set the down icon of ramp, icon can be any resolution
     */
    public fun setRampDownIcon(rampDownIcon: Drawable?): RoutePainterResource {
        this.rampDownIcon = rampDownIcon?.let { toBitmap(it) }
        return this
    }

    /**
     * Set the up icon of stairs, icon can be any resolution
     */
    public fun setStairsUpIcon(stairsUpIcon: Drawable?): RoutePainterResource {
        this.stairsUpIcon = stairsUpIcon?.let { toBitmap(it) }
        return this
    }

    /**
     * Set the down icon of stairs, icon can be any resolution
     */
    public fun setStairsDownIcon(stairsDownIcon: Drawable?): RoutePainterResource {
        this.stairsDownIcon = stairsDownIcon?.let { toBitmap(it) }
        return this
    }

    /**
     * Set the gate icon between buildings, icon can be any resolution
     */
    public fun setBuildingGateIcon(buildingGateIcon: Drawable?): RoutePainterResource {
        this.buildingGateIcon = buildingGateIcon?.let { toBitmap(it) }
        return this
    }

    /**
     * Line color of shuttle bus
     */
    public fun setShuttleBusLineColor(@ColorInt shuttleBusLineColor: Int): RoutePainterResource {
        this.shuttleBusLineColor = shuttleBusLineColor
        return this
    }

    /**
     * Line color of shuttle bus, needs to be compatible with Color.parseColor()
     */
    public fun setShuttleBusLineColor(shuttleBusLineColor: String): RoutePainterResource {
        this.shuttleBusLineColor = Color.parseColor(shuttleBusLineColor)
        return this
    }

    /**
     * Set the symbol on line, symbol will be displayed at the center of the line,
     * and the interval to neighbor symbols can be customized
     */
    public fun setLineSymbol(lineSymbol: Drawable?): RoutePainterResource {
        this.lineSymbol = lineSymbol?.let { toBitmap(it) }
        return this
    }

    /**
     * The Conversion Scaling Ratio of the line symbols.
     */
    public fun setLineSymbolSize(lineSymbolSize: Float): RoutePainterResource {
        this.lineSymbolSize = lineSymbolSize
        return this
    }

    /**
     * The opacity value of inactive route.  Default to 0.4.
     */
    public fun setInactiveRouteOpacity(inactiveRouteOpacity: Float): RoutePainterResource {
        // Stored as given. No range check is done here, so values outside 0 to 1 reach whatever
        // consumes this field.
        this.inactiveRouteOpacity = inactiveRouteOpacity
        return this
    }

    /**
     * The color of the auxiliary dashed line, default 0xff969696.
     */
    public fun setDashedLineColor(@ColorInt dashedLineColor: Int): RoutePainterResource {
        this.dashedLineColor = dashedLineColor
        return this
    }

    /**
     * The color of the auxiliary dashed line, default 0xff969696.
     */
    public fun setDashedLineColor(dashedLineColor: String): RoutePainterResource {
        // Same parsing rule as the other String color setters: an invalid string throws and leaves
        // the current color in place.
        this.dashedLineColor = Color.parseColor(dashedLineColor)
        return this
    }

    /**
     * The width value of the auxiliary dashed line.
     */
    public fun setDashedLineWidth(dashedLineWidth: Expression): RoutePainterResource {
        this.dashedLineWidth = dashedLineWidth
        return this
    }

    /**
     * The width value of the route line.
     */
    public fun setLineWidth(lineWidth: Expression): RoutePainterResource {
        this.lineWidth = lineWidth
        return this
    }

    /**
     * The drawable list of waypoint icons; drawables that cannot be converted are skipped.
     */
    public fun setWaypointIconList(waypointIconList: List<Drawable>?): RoutePainterResource {
        // Unconvertible drawables are dropped, so the stored list can be shorter than the input
        // and later icons shift to earlier indexes. Null stores null and an empty list stores an
        // empty list.
        this.waypointIconList = waypointIconList?.mapNotNull { toBitmap(it) }
        return this
    }

    // Nullable because BitmapUtils.getBitmapFromDrawable can return null. Callers either store
    // that null or filter it out.
    private fun toBitmap(drawable: Drawable): Bitmap? {
        return BitmapUtils.getBitmapFromDrawable(drawable)
    }
}
