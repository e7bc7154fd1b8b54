/*
 * Turns Mapbox taps and long presses into indoor click events for the listener. Each gesture
 * becomes a screen point and a square around it, and is checked against rendered features. It is
 * then resolved to a POI, a floor, a building or a plain map point. The listeners registered in
 * init only launch coroutines on the Main-based scope, so all querying and dispatching happens
 * after the Mapbox callback has returned. Building and venue lookups go through the shared map
 * state. After release cancels the scope, no further launches run.
 */
package com.bramerel.map.mapxusmap

import android.graphics.PointF
import android.graphics.RectF
import com.mapbox.geojson.Feature
import com.mapbox.geojson.MultiPolygon
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.model.BramerelMapState
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.internal.closeQuietly
import java.util.concurrent.Executors

internal class BramerelIndoorClickHandler(
    private val mapboxMap: MapboxMap,
    private val bramerelMapState: BramerelMapState,
    private val indoorGestureDetectorListener: IndoorGestureDetectorListener,
    indoorEnabled: Boolean
) {
  private val executorDispatcher =
      Executors.newSingleThreadExecutor().asCoroutineDispatcher()
  private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob() + CoroutineName(TAG))

  /**
   * Read only in handleClick when no floor is hit, so it only decides whether a building is
   * reported for a bare building hit.
   */
  var indoorEnabled = indoorEnabled

  init {
    mapboxMap.addOnMapClickListener {
      onMapClick(it)
    }
    mapboxMap.addOnMapLongClickListener {
      onMapLongClick(it)
    }
  }

  /**
   * Builds a square of twice CLICK_RADIUS pixels around the tap; a tap at (100, 200) gives (80,
   * 180)-(120, 220). If hasFeaturesInRect reports anything, nothing is dispatched. Otherwise, at
   * or above the indoor zoom threshold a POI is tried first, and floor or building resolution runs
   * only when no POI was found.
   */
  private fun onMapClick(point: LatLng): Boolean {
    scope.launch {
      val screenPos = mapboxMap.projection.toScreenLocation(point)
      val rect = RectF(
          screenPos.x - CLICK_RADIUS, screenPos.y - CLICK_RADIUS, screenPos.x + CLICK_RADIUS,
          screenPos.y + CLICK_RADIUS
      )

      val hasFeatures = hasFeaturesInRect(rect, mapboxMap)

      val found = if (mapboxMap.cameraPosition.zoom >= MapConstants.indoorZoomThreshold && !hasFeatures) {
        handlePoiClick(rect, point)
      } else false

      if (!hasFeatures && !found) {
        handleClick(screenPos, false)
      }
    }

    // Returns before the coroutine runs, so the click is never consumed and other Mapbox click
    // listeners still receive it.
    return false
  }

  /**
   * Same square and feature check as a tap, but POI lookup is skipped, so a long press always
   * resolves to floor, building or plain point.
   */
  private fun onMapLongClick(point: LatLng): Boolean {
    scope.launch {
      val screenPos = mapboxMap.projection.toScreenLocation(point)
      val rect = RectF(
          screenPos.x - CLICK_RADIUS, screenPos.y - CLICK_RADIUS, screenPos.x + CLICK_RADIUS,
          screenPos.y + CLICK_RADIUS
      )

      val hasFeatures = hasFeaturesInRect(rect, mapboxMap)

      if (!hasFeatures) {
        handleClick(screenPos, true)
      }
    }

    return false
  }

  /**
   * Cancelling the scope also drops dispatch coroutines that were launched but have not yet run.
   */
  fun release() {
    executorDispatcher.closeQuietly()
    scope.cancel()
  }

  /**
   * Returns true only after a POI was dispatched. With no selected building it returns false
   * without querying. Features carrying a "building" property are excluded, and the first
   * remaining hit wins.
   */
  private fun handlePoiClick(rect: RectF, latLng: LatLng): Boolean {
    if (bramerelMapState.getSelectedBuilding() == null) {
      return false
    }

    val placeLayerIds = LayerUtils.getPlaceLayerIds(mapboxMap)

    val pois = mapboxMap.queryRenderedFeatures(
        rect, Expression.not(Expression.has("building")), *placeLayerIds
    )

    if (pois.isNotEmpty()) {
      val feature = pois.first()
      val poi = feature.toPoi(latLng, bramerelMapState)

      dispatchIndoorPoiClick(poi)
    } else {
      return false
    }

    return true
  }

  /**
   * Queries the three indoor layers at the exact point rather than the square. A hit on the front
   * level layer takes priority over the normal level fill.
   */
  private fun handleClick(pos: PointF, isLongClick: Boolean) {
    val latLng = mapboxMap.projection.fromScreenLocation(pos)
    val indoorFloors = mapboxMap.queryRenderedFeatures(pos, "bramerel-level-fill")
    val frontIndoorFloors = mapboxMap.queryRenderedFeatures(pos, "bramerel-level-fill-front")
    val building = mapboxMap.queryRenderedFeatures(pos, "bramerel-building-line")

    // Filtering applies only when several features overlap; a single hit is kept even if it has
    // holes.
    val filteredIndoorFloors = if (indoorFloors.size > 1) {
      indoorFloors.filterSingleRingPolygons()
    } else indoorFloors

    val filteredFrontIndoorFloors = if (frontIndoorFloors.size > 1) {
      frontIndoorFloors.filterSingleRingPolygons()
    } else frontIndoorFloors

    val filteredBuilding = if (building.size > 1) {
      building.filterSingleRingPolygons()
    } else building

    when {
      filteredIndoorFloors.isEmpty() && filteredFrontIndoorFloors.isEmpty() -> {
        // Without indoorEnabled, or over no building, a plain click with null floor, building and
        // venue is sent.
        if (filteredBuilding.isNotEmpty() && indoorEnabled) {
          val feature = filteredBuilding[0]
          val id = feature.stringProperty("id")
          val indoorBuilding = bramerelMapState.getBuildingMap()[id]
          // Venue stays null when the building id is not in the state's building map.
          val venue = indoorBuilding?.let { bramerelMapState.getVenueMap()[it.venueId] }
          dispatch(isLongClick, latLng, null, indoorBuilding, venue)
        } else {
          dispatch(isLongClick, latLng, null, null, null)
        }

      }
      else -> {
        val feature =
            if (filteredFrontIndoorFloors.isNotEmpty()) filteredFrontIndoorFloors[0] else filteredIndoorFloors[0]
        val id = feature.stringProperty("id")
        val name = feature.stringProperty("name")
        // The ordinal arrives as a string property and is converted to an Int for FloorInfo.
        val ordinal = feature.stringProperty("ordinal")
        val buildingId = feature.stringProperty("ref:building")

        val indoorBuilding = bramerelMapState.getBuildingMap()[buildingId]
        val venue = indoorBuilding?.let { bramerelMapState.getVenueMap()[it.venueId] }

        dispatch(
            isLongClick, latLng, FloorInfo(
            id,
            name,
            ordinal.toInt()
        ), indoorBuilding, venue
        )
      }
    }
  }

  /**
   * Long and short clicks carry identical data and differ only in which listener method receives
   * it.
   */
  private fun dispatch(
      isLongClick: Boolean, latLng: LatLng, floorInfo: FloorInfo?,
      indoorBuilding: IndoorBuilding?, venue: Venue?
  ) {
    if (isLongClick) {
      dispatchMapLongClick(latLng.bramerelLatLng(), floorInfo, indoorBuilding, venue)
    } else {
      dispatchMapClick(latLng.bramerelLatLng(), floorInfo, indoorBuilding, venue)
    }
  }

  private fun dispatchIndoorPoiClick(poi: Poi) {
    scope.launch {
      indoorGestureDetectorListener.onIndoorPoiClick(poi)
    }
  }

  private fun dispatchMapClick(
      latLng: com.bramerel.map.mapxusmap.api.map.model.LatLng, floorInfo: FloorInfo?,
      indoorBuilding: IndoorBuilding?, venue: Venue?
  ) {
    scope.launch {
      indoorGestureDetectorListener.onMapClick(latLng, floorInfo, indoorBuilding, venue)
    }
  }

  private fun dispatchMapLongClick(
      latLng: com.bramerel.map.mapxusmap.api.map.model.LatLng,
      floorInfo: FloorInfo?,
      indoorBuilding: IndoorBuilding?, venue: Venue?
  ) {
    scope.launch {
      indoorGestureDetectorListener.onMapLongClick(latLng, floorInfo, indoorBuilding, venue)
    }
  }

  /**
   * If any feature is a single-ring polygon, drops polygons with holes and
   * multipolygons containing such a polygon; otherwise returns the list unchanged.
   */
  private fun List<Feature>.filterSingleRingPolygons(): List<Feature> {
    val hasSingleRingPolygon = any {
      (it.geometry() as? Polygon)?.coordinates()?.size == 1
    }

    if (!hasSingleRingPolygon) {
      return this

    } else {
      // For the features [one-ring Polygon, two-ring Polygon, Point], the result is [one-ring
      // Polygon, Point]; geometries other than polygons always pass through.
      val list = arrayListOf<Feature>()
      forEach {
        when (val geo = it.geometry()) {
          is Polygon -> {
            if (geo.coordinates().size > 1) return@forEach
          }
          is MultiPolygon -> {
            // A multipolygon is dropped as soon as any of its polygons has more than one ring.
            if (geo.coordinates().any { list -> list.size > 1 }) {
              return@forEach
            }
          }
        }

        list.add(it)
      }

      return list
    }
  }

  companion object {
    private const val TAG = "m0"

    /**
     * In screen pixels, because it is added to coordinates from toScreenLocation.
     */
    private const val CLICK_RADIUS = 20
  }
}
