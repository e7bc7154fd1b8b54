/*
 * Shows the user's position from an IndoorLocationProvider on the Mapbox style as a dot plus an
 * accuracy circle. onIndoorLocationChange stores each location and either follows it or just draws
 * it. In follow mode, follow selects the location's floor through IBramerelMap, recentres the
 * camera and then draws. Drawing adds its sources and layers on first use, and disabling location
 * removes them again. The controller stays registered with the provider only between enabling or
 * onResume and disabling or onPause.
 */
package com.bramerel.map.mapxusmap

import androidx.core.content.ContextCompat
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap
import com.bramerel.map.mapxusmap.model.BramerelMapState
import com.bramerel.map.mapxusmap.positioning.IndoorLocation
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.mapbox.mapboxsdk.utils.BitmapUtils
import com.mapbox.turf.TurfConstants
import com.mapbox.turf.TurfTransformation
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Shows the user's location from an [IndoorLocationProvider] (a dot and its accuracy circle, on
 * the location's floor or outdoors) while location is enabled, and in follow mode 1 keeps the
 * camera on it and its floor selected.
 */
class FollowUserModeController(
    private val bramerelMap: IBramerelMap,
    private val bramerelMapState: BramerelMapState,
    private var indoorLocationProvider: IndoorLocationProvider,
    private val mapView: MapView,
    private val mapboxMap: MapboxMap
) : IndoorLocationProvider.IndoorLocationProviderListener {

    /**
     * Listeners are stored at most once, and those added during a notification are first called on
     * the next change.
     */
    private val followUserModeChangedListeners = CopyOnWriteArrayList<BramerelMap.OnFollowUserModeChangedListener>()
    private var locationEnabled = false
    private var followUserMode = FOLLOW_MODE_NONE
    /**
     * The latest location is kept so restart and a switch into follow mode can act at once.
     * Disabling location clears it.
     */
    private var lastLocation: IndoorLocation? = null

    fun setLocationProvider(provider: IndoorLocationProvider) {
        // The controller unregisters from the old provider first. It registers with the new one
        // only while location is enabled, and lastLocation is kept.
        indoorLocationProvider.removeListener(this)
        indoorLocationProvider = provider
        if (locationEnabled) provider.addListener(this)
    }

    fun isLocationEnabled() = locationEnabled

    fun setLocationEnabled(enable: Boolean) {
        // Setting the same value twice does nothing.
        if (enable == locationEnabled) return
        locationEnabled = enable
        if (enable) {
            onResume()
        } else {
            indoorLocationProvider.removeListener(this)
            lastLocation = null
            // If no style is loaded there is nothing to remove. The next draw adds the layers
            // again when needed.
            mapboxMap.style?.let { removeLayers(it) }
        }
    }

    fun addFollowUserModeChangedListener(listener: BramerelMap.OnFollowUserModeChangedListener) {
        followUserModeChangedListeners.addIfAbsent(listener)
    }

    fun removeFollowUserModeChangedListener(listener: BramerelMap.OnFollowUserModeChangedListener) {
        followUserModeChangedListeners.remove(listener)
    }

    fun getFollowUserMode() = followUserMode

    fun setFollowUserMode(mode: Int) {
        if (mode == followUserMode) return
        followUserMode = mode
        // Listeners hear of the new mode before the camera moves to the last known location.
        followUserModeChangedListeners.forEach { it.onFollowUserModeChanged(mode) }
        lastLocation?.takeIf { mode != FOLLOW_MODE_NONE }?.let { follow(it) }
    }

    fun onResume() {
        // Removing before adding leaves one registration even if onResume runs repeatedly, should
        // the provider keep duplicates.
        indoorLocationProvider.removeListener(this)
        indoorLocationProvider.addListener(this)
    }

    fun onPause() {
        indoorLocationProvider.removeListener(this)
    }

    /**
     * Draws the last location again against the floor now selected.
     */
    fun restart() {
        lastLocation?.let { draw(it) }
    }

    override fun onIndoorLocationChange(indoorLocation: IndoorLocation) {
        // The location is stored before drawing, so restart can redraw it after a floor change.
        lastLocation = indoorLocation
        if (followUserMode != FOLLOW_MODE_NONE) follow(indoorLocation) else draw(indoorLocation)
    }

    private fun follow(location: IndoorLocation) {
        val floorId = location.floorInfo?.id
        // The floor is switched only when the location has a floor that is not already selected.
        // Switching mode 0 makes the selector leave the camera alone, and this method then moves
        // it.
        if (floorId != null && floorId != bramerelMapState.getSelectedFloor()?.id) {
            bramerelMap.selectFloorById(floorId, 0, null)
        }
        // Only the target changes, while zoom, bearing and tilt are copied from the current
        // camera.
        mapboxMap.animateCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder(mapboxMap.cameraPosition).target(LatLng(location.latitude, location.longitude)).build()
            )
        )
        // The draw comes after the floor switch, so the dot's floor matches the selection and the
        // dot shows.
        draw(location)
    }

    /**
     * The location shows outdoors, and indoors on its own floor only.
     */
    private fun draw(location: IndoorLocation) {
        // Without a loaded style nothing is drawn, but the location stays in lastLocation.
        val style = mapboxMap.style ?: return
        // Sources and layers are added on the first draw and again after removeLayers.
        if (style.getSource(SOURCE_ID) == null) addLayers(style)
        val point = Point.fromLngLat(location.longitude, location.latitude)
        val floorId = location.floorInfo?.id
        // A location on another floor empties both sources, so the dot hides but its layers stay
        // in place.
        val shown = floorId == null || floorId == bramerelMapState.getSelectedFloor()?.id
        // The accuracy is used as a radius in metres, with a minimum of 1. An accuracy of 0 gives
        // a 1 m circle, and 12.5 gives a 12.5 m circle.
        val circle = TurfTransformation.circle(point, location.accuracy.toDouble().coerceAtLeast(1.0), TurfConstants.UNIT_METERS)
        style.getSourceAs<GeoJsonSource>(SOURCE_ID)
            ?.setGeoJson(FeatureCollection.fromFeatures(if (shown) listOf(Feature.fromGeometry(point)) else emptyList()))
        style.getSourceAs<GeoJsonSource>(ACCURACY_SOURCE_ID)
            ?.setGeoJson(FeatureCollection.fromFeatures(if (shown) listOf(Feature.fromGeometry(circle)) else emptyList()))
    }

    private fun addLayers(style: Style) {
        // If the drawable cannot be loaded, no icon image is registered and the symbol layer shows
        // no icon.
        ContextCompat.getDrawable(mapView.context, R.drawable.mapbox_user_icon)
            ?.let { BitmapUtils.getBitmapFromDrawable(it) }
            ?.let { style.addImage(ICON_ID, it) }
        style.addSource(GeoJsonSource(SOURCE_ID))
        style.addSource(GeoJsonSource(ACCURACY_SOURCE_ID))
        // The accuracy fill is added before the symbol layer, so it renders beneath the dot.
        style.addLayer(
            FillLayer(ACCURACY_LAYER_ID, ACCURACY_SOURCE_ID)
                .withProperties(PropertyFactory.fillColor("#4A90E2"), PropertyFactory.fillOpacity(0.15f))
        )
        style.addLayer(
            SymbolLayer(FOREGROUND_LAYER_ID, SOURCE_ID)
                .withProperties(PropertyFactory.iconImage(ICON_ID), PropertyFactory.iconAllowOverlap(true))
        )
    }

    private fun removeLayers(style: Style) {
        // Layers are removed before their sources because a source still used by a layer is not
        // removed.
        style.removeLayer(FOREGROUND_LAYER_ID)
        style.removeLayer(ACCURACY_LAYER_ID)
        style.removeSource(SOURCE_ID)
        style.removeSource(ACCURACY_SOURCE_ID)
    }

    companion object {
        /**
         * Mode 0 means no following. Any other value follows, and FOLLOW_MODE_FOLLOW_USER is 1.
         */
        const val FOLLOW_MODE_NONE = 0
        const val FOLLOW_MODE_FOLLOW_USER = 1
        /**
         * These ids tie together the sources and layers that addLayers creates, draw updates and
         * removeLayers deletes.
         */
        const val SOURCE_ID = "mapbox-location-source"
        const val ACCURACY_SOURCE_ID = "mapbox-location-accuracy-source"
        const val ACCURACY_LAYER_ID = "mapbox-location-accuracy-layer"
        const val FOREGROUND_LAYER_ID = "mapbox-location-foreground-layer"
        private const val ICON_ID = "mapbox-location-icon"
    }
}
