/*
 * Reports only the zoom of the map's current camera, wrapped in the SDK's own CameraPosition.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.map.model.CameraPosition
import com.mapbox.mapboxsdk.maps.MapboxMap

/**
 * The map camera as the SDK reports it.
 */
class BramerelCamera(private val mapboxMap: MapboxMap) {
    /**
     * A new CameraPosition is built on every call from the live map camera.
     */
    fun getCameraPosition(): CameraPosition = CameraPosition(mapboxMap.cameraPosition.zoom)
}
