/*
 * Builds Mapbox style properties that colour route lines by lineColorType and fade route features
 * by comparing each feature's key with a given key. Every opacity getter goes through opacity: the
 * matching key gets full opacity, outdoor features get the outdoor value, and all other features
 * get a fallback. The getters differ only in that fallback and in whether they set icon or line
 * opacity. The key check comes first, so passing "outdoor" as the key makes outdoor features fully
 * opaque.
 */
package com.bramerel.map.mapxusmap.overlay.utils

import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyValue

/**
 * Layer properties of the painted route. Route features carry a "key" ("venueId-ordinal" or
 * "outdoor") and lines a "lineColorType" (0 outdoor, 1 indoor, 2 shuttle bus).
 */
object PropertyUtils {

    /**
     * toInt is needed because the ARGB literal is larger than Int.MAX_VALUE and so is a Long in
     * Kotlin.
     */
    private const val DEFAULT_DASHED_LINE_COLOR = 0xff969696.toInt()

    /**
     * The colour right after the input is match's default, so any lineColorType other than 0, 1 or
     * 2 is painted in the indoor colour, the same as type 1.
     */
    fun getLineColorExpression(indoorLineColor: Int, outdoorLineColor: Int, shuttleBusLineColor: Int): Expression =
        Expression.match(
            Expression.get("lineColorType"), Expression.color(indoorLineColor),
            Expression.stop(0, Expression.color(outdoorLineColor)),
            Expression.stop(1, Expression.color(indoorLineColor)),
            Expression.stop(2, Expression.color(shuttleBusLineColor))
        )

    /**
     * A dashed line, shown only when isAdd is set.
     */
    fun generatedSupplementProperties(lineLayer: LineLayer, isAdd: Boolean, lineWidth: Expression): LineLayer =
        lineLayer.withProperties(
            PropertyFactory.lineWidth(lineWidth),
            PropertyFactory.lineColor(DEFAULT_DASHED_LINE_COLOR),
            PropertyFactory.lineDasharray(arrayOf(1f, 2f)),
            PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
            PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
            PropertyFactory.visibility(if (isAdd) Property.VISIBLE else Property.NONE)
        )

    /**
     * Start and end icons are dimmed off the current floor, never hidden.
     */
    fun getStartEndLayerOpacityProperty(key: String, inactiveRouteOpacity: Float, outdoorLineOpacity: Float): PropertyValue<Expression> =
        PropertyFactory.iconOpacity(opacity(key, outdoorLineOpacity, inactiveRouteOpacity))

    /**
     * Connector icons show on the current floor and outdoors only.
     */
    fun getConnectorLayerOpacityProperty(key: String, outdoorLineOpacity: Float): PropertyValue<Expression> =
        PropertyFactory.iconOpacity(opacity(key, outdoorLineOpacity, 0f))

    /**
     * hiddenTranslucentPaths sets the fallback to 0, which hides symbols whose key does not match;
     * otherwise they fade to inactiveRouteOpacity. Example with key "v1-2" and
     * inactiveRouteOpacity 0.3: a feature keyed "v1-2" gets 1, one keyed "outdoor" gets
     * outdoorLineOpacity, and one keyed "v1-3" gets 0.3, or 0 when hidden.
     */
    fun getSymbolLayerOpacityProperty(
        key: String, inactiveRouteOpacity: Float, hiddenTranslucentPaths: Boolean, outdoorLineOpacity: Float
    ): PropertyValue<Expression> =
        PropertyFactory.iconOpacity(opacity(key, outdoorLineOpacity, if (hiddenTranslucentPaths) 0f else inactiveRouteOpacity))

    /**
     * Uses the same key choice and fallback as getSymbolLayerOpacityProperty, but applies it as
     * line opacity.
     */
    fun getLineLayerOpacityProperty(
        key: String, inactiveRouteOpacity: Float, hiddenTranslucentPaths: Boolean, outdoorLineOpacity: Float
    ): PropertyValue<Expression> =
        PropertyFactory.lineOpacity(opacity(key, outdoorLineOpacity, if (hiddenTranslucentPaths) 0f else inactiveRouteOpacity))

    /**
     * 1 for features of the current key, outdoor for outdoor ones, otherwise other.
     */
    private fun opacity(key: String, outdoor: Float, other: Float): Expression = Expression.switchCase(
        Expression.eq(Expression.get("key"), key), Expression.literal(1f),
        Expression.eq(Expression.get("key"), "outdoor"), Expression.literal(outdoor),
        Expression.literal(other)
    )
}
