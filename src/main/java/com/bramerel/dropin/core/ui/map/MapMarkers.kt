/*
 * Mirrors a list of markers as map point annotations for as long as the caller stays in
 * composition with the same map and list. Annotations are added and a click listener is registered
 * in one DisposableEffect. A change of map or list disposes that effect, which removes both,
 * before the new list is added.
 */
package com.bramerel.dropin.core.ui.map

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import com.bramerel.dropin.core.marker.DropInMarker
import com.bramerel.dropin.core.marker.EventMarker
import com.bramerel.dropin.core.marker.PoiMarker
import com.bramerel.dropin.core.marker.VenueMarker
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.screen.event.EventDetailRoute
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions
import com.bramerel.map.mapxusmap.api.map.model.LatLng

/**
 * Puts the markers on the map as point annotations, each on its floor (outdoor ones on every
 * floor), while the screen that calls this is shown. A tap on a marker is a tap on what it stands
 * for: a place or a venue goes to the MapEventListener, an event opens its page.
 */
@Composable
internal fun MapMarkers(markers: List<DropInMarker>) {
    val dropInContext = LocalDropInContext.current
    val map = dropInContext.map
    DisposableEffect(map, markers) {
        val added = map.addBramerelPointAnnotations(markers.map { BramerelPointAnnotationOptions(LatLng(it.lat, it.lon), it.floorId) })
        // Pairs each annotation id with the marker at the same index, so this relies on the
        // annotations coming back in the order of the options. zip stops at the shorter list. A
        // tapped annotation with no entry gives a null marker, and then the when does nothing.
        val byId = added.map { it.id }.zip(markers).toMap()
        // posted: the map first looks (on the main thread, later) whether the tap was on a marker,
        // which it leaves to the marker, and the marker must still be there then
        val listener = BramerelMap.OnBramerelPointAnnotationClickListener { annotation ->
            val marker = byId[annotation.id]
            Handler(Looper.getMainLooper()).post {
                when (marker) {
                    is PoiMarker -> DropInUISDKImpl.mapEventListener?.onPoiClick(marker.poiId)
                    is VenueMarker -> DropInUISDKImpl.mapEventListener?.onVenueClick(marker.id)
                    is EventMarker -> dropInContext.naviController.navigateTo(EventDetailRoute(marker.eventId, marker.locationId))
                }
            }
        }
        map.addOnBramerelPointAnnotationClickListener(listener)
        // Undoes both steps of this effect, so a later run with new markers starts with no
        // annotation or listener left from this one.
        onDispose {
            map.removeOnBramerelPointAnnotationClickListener(listener)
            added.forEach(map::removeBramerelPointAnnotation)
        }
    }
}
