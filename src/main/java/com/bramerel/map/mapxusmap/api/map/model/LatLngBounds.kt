package com.bramerel.map.mapxusmap.api.map.model

/**
 * The area between a south-west and a north-east corner.
 */
data class LatLngBounds(val southwest: LatLng, val northeast: LatLng)
