/*
 * Checks how a planned route is split into per-floor paragraphs and how those paragraphs become
 * map features. It also checks how a user location is snapped onto the route. PainterPathDto
 * groups the fixture's instructions into paragraphs keyed by floor, with "outdoor" and
 * "Waypoint-…" keys for the parts outside. FeatureUtils turns those paragraphs into line and point
 * features tagged with venue keys. NavigationPathDto and RoadNetworkProjection use the same keys
 * to snap a location onto the segments of the matching paragraph.
 */
package com.bramerel.map.mapxusmap.overlay

import android.location.Location
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.overlay.navi.NavigationPathDto
import com.bramerel.map.mapxusmap.overlay.navi.RoadNetworkProjection
import com.bramerel.map.mapxusmap.overlay.route.PainterPathDto
import com.bramerel.map.mapxusmap.overlay.route.ParagraphTurningType.*
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils
import com.bramerel.map.mapxusmap.positioning.IndoorLocation
import com.mapbox.geojson.LineString
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RouteComputationTest {
    private val path = RouteFixture.response().paths[0]
    /**
     * The route's first and last indoor points serve as the start and end.
     */
    private val dto = PainterPathDto(path, path.indoorPoints.first(), path.indoorPoints.last())

    @Test
    fun routeIsSplitIntoParagraphsPerFloorKey() {
        assertEquals(listOf("outdoor", "Waypoint-outdoor", "f1", "f2"), dto.keys)
        // An indoor key maps to the venue id, a dash and the floor ordinal. For example, f1 (venue
        // v1, ordinal 0) maps to "v1-0".
        assertEquals(mapOf("outdoor" to "outdoor", "Waypoint-outdoor" to "outdoor", "f1" to "v1-0", "f2" to "v1-1"), dto.venueKeyMap)
        val p = dto.keys.map { dto.paragraphs[it]!! }
        // The expectations tie sign 5 to Waypoint, 200 to BuildingGate and 100 to ElevatorUp.
        assertEquals(listOf(StartEndPoint to Waypoint, Waypoint to BuildingGate, BuildingGate to ElevatorUp, ElevatorUp to StartEndPoint),
            p.map { it.startPointType to it.endPointType })
        // Type 0 is used for the outdoor paragraphs and type 1 for the indoor ones.
        assertEquals(listOf(0, 0, 1, 1), p.map { it.lineColorType })
        // inclusive intervals; the floor change adds no points
        assertEquals(listOf(2, 2, 4, 3), p.map { it.points.size })
        // The f2 paragraph starts at the elevator's position, latitude 22.2802. The fixture's
        // points 4 and 5 are identical there.
        assertEquals(22.2802, p[3].points[0].latitude, 0.0)

        // two waypoints in a row: each has its own paragraph and key
        val twoStops = RouteFixture.response().paths[0].apply { instructions[0].sign = 5 }
        val stops = PainterPathDto(twoStops, twoStops.indoorPoints.first(), twoStops.indoorPoints.last())
        assertEquals(listOf("Waypoint-outdoor", "Waypoint-outdoor-1", "f1", "f2"), stops.keys)
        assertEquals(listOf(2, 2, 4, 3), stops.keys.map { stops.paragraphs[it]!!.points.size })
    }

    @Test
    fun featuresCarryVenueKeysColourTypesAndConnectorIcons() {
        val (lines, points) = FeatureUtils.createFeatureByPainterPathDto(dto)
        // The "key" property holds the venue key, not the floor id.
        assertEquals(listOf("outdoor", "outdoor", "v1-0", "v1-1"), lines.map { it.getStringProperty("key") })
        assertEquals(listOf(0, 0, 1, 1), lines.map { it.getNumberProperty("lineColorType").toInt() })
        assertEquals(4, (lines[2].geometry() as LineString).coordinates().size)
        // Each paragraph gives two points, its start and its end. Only the gate and elevator ends
        // carry a connector icon, and both sides of each connector have one.
        assertEquals(listOf("", "", "", "building_gate", "building_gate", "elevator_up", "elevator_up", ""),
            points.map { it.getStringProperty("maphive-connector-type-icon") })
    }

    private fun at(lat: Double, lon: Double, floor: FloorInfo?) =
        IndoorLocation(null, floor, Location("test").apply { latitude = lat; longitude = lon })

    @Test
    fun projectionSnapsAgainOntoTheNextInstructionsAndDropsDrift() {
        val nav = NavigationPathDto(path)
        // The outdoor key owns the segments of instructions 0 and 1.
        assertEquals(listOf(0, 1), nav.getlineSegmentWithKey("outdoor")!!.map { it.instructionIndex })
        // the outdoor snap lands on the gate (an end point of the sign-200 instruction): the gate's
        // segment on f1 is taken instead, with its instruction's building
        val user = at(22.2801, 114.17042, null)
        // The last argument is the drift limit. The user is 0.00002° of longitude off the gate's
        // f1 segment, which is within 5.0 but not within 1.0.
        val snapped = RoadNetworkProjection.getProjectedResult(nav, user, "outdoor", 5.0)!!
        assertEquals(22.2801, snapped.latitude, 1e-9)
        assertEquals(114.1704, snapped.longitude, 1e-9)
        assertEquals("b1", snapped.building)
        // an ordinary snap keeps the user's building and floor
        val floor = FloorInfo("f2", "F2", 1)
        // This point is projected onto the segment from (114.1706, 22.2802) to (114.1708,
        // 22.2804). That segment has slope 1, so the latitude and longitude offsets of the snapped
        // point are equal.
        val onF2 = RoadNetworkProjection.getProjectedResult(nav, at(22.2803, 114.17072, floor), "f2", 5.0)!!
        // on the diagonal segment from the elevator to the end
        assertEquals(onF2.latitude - 22.2802, onF2.longitude - 114.1706, 1e-9)
        assertEquals(floor, onF2.floorInfo)
        // farther than the drift limit, or on a floor the route does not touch: nothing
        assertNull(RoadNetworkProjection.getProjectedResult(nav, user, "outdoor", 1.0))
        // No segments carry the key f9, so there is nothing to snap to.
        assertNull(RoadNetworkProjection.getProjectedResult(nav, user, "f9", 5.0))

        // a path without indoor points (outdoors only) is split all the same
        val outdoor = RouteFixture.response().paths[0].apply { indoorPoints = emptyList() }
        assertEquals(listOf(0, 1), NavigationPathDto(outdoor).getlineSegmentWithKey("outdoor")!!.map { it.instructionIndex })
    }
}
