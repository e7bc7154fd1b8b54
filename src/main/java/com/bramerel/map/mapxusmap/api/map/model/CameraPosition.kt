package com.bramerel.map.mapxusmap.api.map.model

/**
 * The map camera as the SDK reports it.
 */
data class CameraPosition(val zoom: Double)
