package com.bramerel.map.mapxusmap.api.map.model

import android.graphics.Color

import com.mapbox.mapboxsdk.style.expressions.Expression

/**
 * 楼宇边框样式
 * Building border style
 */
data class BuildingBorderStyle(
        var lineColor: Expression = Expression.color(Color.parseColor("#A5E3FF")),
        var lineWidth: Expression = Expression.literal(3f),
        var lineOpacity: Expression = Expression.literal(1f))
