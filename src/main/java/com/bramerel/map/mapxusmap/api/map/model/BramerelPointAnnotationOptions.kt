package com.bramerel.map.mapxusmap.api.map.model

/**
 * What a point annotation shows: its position, the floor it belongs to (null: every floor) and the
 * title and snippet of its info window.
 */
data class BramerelPointAnnotationOptions(
    var position: LatLng,
    var floorId: String? = null,
    var title: String? = null,
    var snippet: String? = null
)
