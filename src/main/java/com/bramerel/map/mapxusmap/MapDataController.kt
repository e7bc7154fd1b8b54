/*
 * Keeps the shared BramerelMapState filled with the venues and buildings of the visible area. A
 * camera idle reports the zoom first, then turns the screen corners into a box and chains two
 * requests: buildings, then, only on success, venues for the same box. Both lists must arrive
 * before anything is stored. The stored buildings then go to the listener, and the indoor state is
 * worked out again. The request counter ties each chain to the idle that started it, and
 * indoorActive keeps activation and deactivation reported only when the state flips.
 */
package com.bramerel.map.mapxusmap

import android.graphics.PointF
import android.util.Log
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo
import com.bramerel.map.mapxusmap.model.BramerelMapState
import com.bramerel.map.mapxusmap.services.MapServiceApi
import com.bramerel.map.mapxusmap.services.enqueueOnMain
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap

/**
 * Each time the camera comes to rest: tells the zoom, asks the map data server for the buildings
 * and venues in view, adds them to the [BramerelMapState] and tells which buildings are in view and
 * whether indoor display (indoor zoom with buildings in view) begins or ends. An answer overtaken
 * by a newer camera position is dropped; a failed one changes nothing.
 */
class MapDataController(
    private val mapView: MapView,
    private val mapboxMap: MapboxMap,
    private val bramerelMapState: BramerelMapState,
    private val indoorStateListener: IndoorStateListener
) {
    /**
     * Counts camera idles; each chain captures its own number, and its answers count only while no
     * later idle has started. Example: idle 3 asks, idle 4 asks before 3's buildings arrive; 3's
     * answer sees 3 ≠ 4 and is dropped without a log.
     */
    private var request = 0
    /**
     * Last indoor state reported; starting false means the first load with buildings at indoor
     * zoom reports activation.
     */
    private var indoorActive = false

    init {
        // Registered once for the controller's lifetime; nothing here removes it.
        mapboxMap.addOnCameraIdleListener { onCameraIdle() }
    }

    private fun onCameraIdle() {
        // The zoom goes out before any request, so listeners hear it even when the data request
        // later fails or is overtaken.
        indoorStateListener.onZoomChanged(mapboxMap.cameraPosition.zoom)
        val projection = mapboxMap.projection
        // The top-left screen corner gives the north-west coordinate and the bottom-right corner
        // the south-east one; the box is built from their latitudes and longitudes.
        val northWest = projection.fromScreenLocation(PointF(0f, 0f))
        val southEast = projection.fromScreenLocation(PointF(projection.width.toFloat(), projection.height.toFloat()))
        val bbox = MapServiceApi.bbox(southEast.latitude, northWest.longitude, northWest.latitude, southEast.longitude)
        val current = ++request
        MapServiceApi.instance.getBuildings(bbox).enqueueOnMain { buildings, code, message ->
            val buildingInfos = buildings?.result?.buildings
            // Three ways out: a newer idle has started, the server code is not 0, or no building
            // list came back. The server's message is preferred; without a body, the transport
            // code and message are reported.
            if (current != request || buildings?.code != 0 || buildingInfos == null) {
                return@enqueueOnMain failed(current, buildings?.message ?: "$code $message")
            }
            // Venues are requested only after buildings succeed, with the same box, so both lists
            // describe one camera position.
            MapServiceApi.instance.getVenues(bbox).enqueueOnMain { venues, venueCode, venueMessage ->
                val venueInfos = venues?.result?.venues
                // Checked again, since another idle may have started while the venue request was
                // in flight.
                if (current != request || venues?.code != 0 || venueInfos == null) {
                    return@enqueueOnMain failed(current, venues?.message ?: "$venueCode $venueMessage")
                }
                loaded(buildingInfos.map { it.toIndoorBuilding() }, venueInfos.map { it.toVenue() })
            }
        }
    }

    private fun loaded(buildings: List<IndoorBuilding>, venues: List<Venue>) {
        // Entries are added or replaced by id and never removed here, so the state keeps
        // everything loaded so far.
        venues.forEach { bramerelMapState.getVenueMap()[it.id] = it }
        buildings.forEach { bramerelMapState.getBuildingMap()[it.buildingId] = it }
        // The listener gets only the buildings of this view, not the whole state.
        indoorStateListener.onBuildingsLoaded(buildings)
        // Uses the zoom at the time of the answer, not at the time of the request. Example:
        // buildings in view with zoom at or above the threshold gives true; an empty answer gives
        // false whatever the zoom.
        val active = buildings.isNotEmpty() && mapboxMap.cameraPosition.zoom >= MapConstants.indoorZoomThreshold
        if (active != indoorActive) {
            indoorActive = active
            if (active) indoorStateListener.onIndoorActivated() else indoorStateListener.onIndoorDeactivated()
        }
    }

    /**
     * Stale answers reach here too and are silenced by the same check, so only the newest chain
     * logs.
     */
    private fun failed(current: Int, message: String) {
        if (current == request) Log.w(MapStateTags.mapStateTag, "map data not loaded: $message")
    }

    /**
     * floorNames and ordinals are parallel arrays in floor order; if two floors share a code,
     * floorNameIdMap keeps the id of the later one.
     */
    private fun IndoorBuildingInfo.toIndoorBuilding() = IndoorBuilding(
        buildingId = buildingId,
        venueId = venueId,
        bbox = bbox,
        labelCenter = LatLng(labelCenter.lat, labelCenter.lon),
        buildingNameMap = nameMap,
        addressMap = addressMap,
        buildingType = type,
        floorNames = floors.map { it.code }.toTypedArray(),
        ordinals = floors.map { it.ordinal.toString() }.toTypedArray(),
        floorNameIdMap = floors.associate { it.code to it.id },
        type = type,
        floors = floors,
        defaultDisplayFloorId = defaultDisplayFloorId
    )

    /**
     * A venue without building ids gets an empty array rather than null.
     */
    private fun VenueInfo.toVenue() = Venue(
        id = id,
        nameMap = nameMap,
        addressMap = addressMap,
        venueBuildingIds = buildingIds.orEmpty().toTypedArray(),
        bbox = bbox
    )
}
