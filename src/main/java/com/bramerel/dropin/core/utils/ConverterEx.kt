/*
 * Converts remote models and UI beans into the shapes used for routing, direction points, info
 * panels and map markers. Each function builds one new object from its receiver's fields. Names
 * come from getNameWithLocale, and image URLs come from the api constant helpers. Nullable names
 * and addresses become empty strings through orEmpty.
 */
package com.bramerel.dropin.core.utils

import com.bramerel.dropin.api.constant.getFullEventPhotoUrl
import com.bramerel.dropin.api.constant.getFullPoiPhotoUrl
import com.bramerel.dropin.api.constant.getIconUrls
import com.bramerel.dropin.api.constant.getMarkerUrls
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.beans.Bounds
import com.bramerel.dropin.core.beans.BuildingInfo
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.EventInfo
import com.bramerel.dropin.core.beans.LocationInfo
import com.bramerel.dropin.core.beans.PoiInfo
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.beans.VenueInfo
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.marker.EventMarker
import com.bramerel.dropin.core.marker.PoiMarker
import com.bramerel.dropin.core.marker.VenueMarker
import com.bramerel.dropin.core.ui.util.getDisplayString
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint

/**
 * Longitude is passed before latitude; a missing floorInfo gives a null floor id.
 */
fun LocationInfo.indoorToRoutePoint(): RoutePlanningPoint =
    RoutePlanningPoint(longitude, latitude, floorInfo?.id)

fun Poi.toDirectPoint(): DirectPoint {
    return DirectPoint(
        getNameWithLocale(),
        Coordinate(location.lat, location.lon),
        buildingId,
        floorId,
        venueId,
        type = DirectPoint.Type.POI,
        poiId = poiId
    )
}

/**
 * A venue uses its own id as both poiId and venueId, with no building or level.
 */
fun Venue.toDirectPoint(): DirectPoint = DirectPoint(
    getNameWithLocale().orEmpty(),
    Coordinate(labelCenter.lat, labelCenter.lon),
    type = DirectPoint.Type.Venue,
    poiId = id,
    venueId = id
)

/**
 * The building id doubles as poiId, and the level is the building's default display floor.
 */
fun Building.toDirectPoint(): DirectPoint = DirectPoint(
    getNameWithLocale().orEmpty(),
    Coordinate(labelCenter.lat, labelCenter.lon),
    buildingId = buildingId,
    levelId = defaultDisplayFloorId,
    venueId = venueId,
    type = DirectPoint.Type.Building,
    poiId = buildingId
)

// Uses the location matching locationId, falling back to the first location
fun Event.toDirectPoint(locationId: String?): DirectPoint = DirectPoint(
    getNameWithLocale(),
    locationId?.let { id -> locations.firstOrNull { it.id == id } }?.let {
        // The same id lookup is repeated for building and level, so all three fields come from one
        // location or all fall back together.
        Coordinate(it.lat, it.lon)
    } ?: locations.first().let {
        // Needs a non-empty locations list, since first() throws when it is empty.
        Coordinate(it.lat, it.lon)
    },
    buildingId = locationId?.let { id -> locations.firstOrNull { it.id == id } }
        ?.buildingId ?: locations.first().buildingId,
    levelId = locationId?.let { id -> locations.firstOrNull { it.id == id } }
        ?.levelId
        ?: locations.first().levelId,
    venueId = venueId,
    type = DirectPoint.Type.Event,
    poiId = id
)

/**
 * Uses a fixed English label and sets no poiId.
 */
fun ShareLocationInfo.toDirectPoint(): DirectPoint = DirectPoint(
    "Pinned Location",
    Coordinate(lat, lon),
    buildingId = buildingId,
    levelId = floorId,
    venueId = venueId,
    type = DirectPoint.Type.ShareLocation
)

fun Event.toEventInfo(): EventInfo = EventInfo(
    eventId = id,
    venueId = venueId,
    eventName = getNameWithLocale()
)

fun Poi.toPoiInfo(): PoiInfo = PoiInfo(
    poiId,
    getNameWithLocale(),
    buildingId,
    venueId,
    floor,
    floorId,
    Coordinate(location.lat, location.lon)
)

/**
 * The marker icon is chosen by default category and materialPath, while customizedIcon comes from
 * the POI's own icon field.
 */
fun Poi.toMarkers(materialPath: String): PoiMarker =
    PoiMarker(
        poiId,
        location.lat,
        location.lon,
        floorId = floorId,
        buildingId = buildingId,
        icon = getMarkerUrls(getDefaultCategory(), materialPath),
        customizedIcon = getFullPoiPhotoUrl(icon)
    )

/**
 * Uses the same category-based lookup as toMarkers, but through getIconUrls.
 */
fun Poi.toPermanentPointAnnotation(materialPath: String) =
    IMapController.PointAnnotation(
        LatLng(location.lat, location.lon),
        floorId,
        poiId,
        getIconUrls(getDefaultCategory(), materialPath)
    )

fun Event.toMarkers(): List<EventMarker> {
    // Produces one marker per location and none for an event without locations.
    return if (locations.isNotEmpty()) {
        locations.map {
            // icons.first() requires at least one icon, and a null photo URL becomes an empty
            // string. The ordinal string is parsed leniently: "2" gives 2, and "B1" gives null.
            EventMarker(
                id,
                it.id,
                it.lat,
                it.lon,
                getFullEventPhotoUrl(icons.first().smallPhoto) ?: "",
                buildingId = it.buildingId,
                levelId = it.levelId,
                ordinal = it.ordinal?.toIntOrNull(),
                event = this
            )
        }
    } else {
        emptyList()
    }
}

/**
 * The floor is dropped and only the coordinates are kept.
 */
fun RoutePlanningPoint.toLatLon(): LatLng = LatLng(lat, lon)

/**
 * Each building of the venue is converted through toBuildingInfo, and a null address becomes an
 * empty string.
 */
fun Venue.toBramerelUIVenueInfo(): VenueInfo {
    return VenueInfo(
        venueName = this.getNameWithLocale().orEmpty(),
        venueId = this.id,
        venueAddress = this.getAddressWithLocale()?.getDisplayString().orEmpty(),
        bounds = Bounds.fromBBox(this.bbox),
        buildings = this.buildings.map { it.toBuildingInfo() }
    )
}

/**
 * displayName is taken from the building's address, not its name.
 */
fun Venue.Building.toBuildingInfo(): BuildingInfo {
    return BuildingInfo(
        id = id,
        venueId = venueId,
        name = getNameWithLocale().orEmpty(),
        displayName = getAddressWithLocale()?.getDisplayString().orEmpty()
    )
}

/**
 * Mapbox south/west and north/east edges become the southwest and northeast corners of the Bramerel
 * bounds.
 */
fun com.mapbox.mapboxsdk.geometry.LatLngBounds.convertToBramerelLatLngBounds(): LatLngBounds =
    LatLngBounds(
        LatLng(this.latSouth, this.lonWest),
        LatLng(this.latNorth, this.lonEast)
    )

/**
 * This reverses toMarkers by unwrapping the VenueInfo held by each marker.
 */
fun List<VenueMarker>.toVenues(): List<com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo> =
    map(VenueMarker::venue)

/**
 * Each marker is placed at the venue's label center and keeps the venue for the reverse mapping.
 */
fun List<com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo>.toMarkers(): List<VenueMarker> = map {
    VenueMarker(
        venue = it,
        id = it.id,
        lat = it.labelCenter.lat,
        lon = it.labelCenter.lon
    )
}
