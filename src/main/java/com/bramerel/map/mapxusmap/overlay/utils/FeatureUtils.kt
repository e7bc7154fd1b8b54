/*
 * Turns a painted route into GeoJSON features for map layers. Each paragraph with points becomes a
 * line feature carrying its colour type, plus a point feature at its first or last point when that
 * end has a turning type. Route planning points become waypoint features. Every feature gets a
 * "key" property looked up in painterPathDto.venueKeyMap, or "outdoor" when nothing resolves.
 * Connector and waypoint features also get icon names that match the image ids ResourceUtils
 * registers.
 */
package com.bramerel.map.mapxusmap.overlay.utils

import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.bramerel.map.mapxusmap.overlay.route.PainterPathDto
import com.bramerel.map.mapxusmap.overlay.route.ParagraphTurningType

object FeatureUtils {

    fun getCurrentInstructionCoordinates(
        instructionDto: InstructionDto,
        coordinates: Array<DoubleArray>
    ): List<DoubleArray> {
        // Both ends of the interval are included: an interval of [2, 4] gives coordinates 2, 3 and
        // 4. If the end is below the start, the range is empty and so is the result. An index
        // outside coordinates throws.
        val interval = instructionDto.interval
        val list = mutableListOf<DoubleArray>()
        for (i in interval[0]..interval[1]) {
            list.add(coordinates[i])
        }
        return list
    }

    fun createFeatureByPainterPathDto(painterPathDto: PainterPathDto): Pair<List<Feature>, List<Feature>> {
        val lineList = mutableListOf<Feature>()
        val pointList = mutableListOf<Feature>()
        // Paragraphs with no points are dropped here, because points[0] and the last point are
        // read below without a size check.
        painterPathDto.paragraphs.values
            .filter { it.points.size != 0 }
            .forEach { paragraph ->
                paragraph.startPointType?.apply {
                    Feature.fromGeometry(
                        Point.fromLngLat(
                            paragraph.points[0].longitude,
                            paragraph.points[0].latitude
                        )
                    )
                        .also {
                            // A null paragraph key, or one missing from venueKeyMap, yields null,
                            // and addLocationInfo then writes "outdoor".
                            it.addLocationInfo(paragraph.key?.let { painterPathDto.venueKeyMap[it] })
                            it.addConnectorInfo(this)
                            pointList.add(it)
                        }
                }
                paragraph.endPointType?.apply {
                    // With a single point, the start and end features land on the same coordinate.
                    paragraph.points[paragraph.points.size - 1].run {
                        Feature.fromGeometry(Point.fromLngLat(longitude,latitude))
                    }
                            .also {
                                it.addLocationInfo(paragraph.key?.let { painterPathDto.venueKeyMap.get(it) })
                                it.addConnectorInfo(this)
                                pointList.add(it)
                            }
                }

                // The line keeps all the paragraph's points in their list order.
                lineList.add(
                    Feature.fromGeometry(
                        LineString.fromLngLats(
                            paragraph.points.map { latLng ->
                                Point.fromLngLat(
                                        latLng.longitude,
                                        latLng.latitude
                                )
                            }
                        )
                    ).addLocationInfo(paragraph.key?.let { painterPathDto.venueKeyMap[it] }).also {
                        // Unlike the ?.apply calls above, this apply runs even when lineColorType
                        // is null, and it passes the value on as it is.
                        paragraph.lineColorType.apply {
                            it.addNumberProperty("lineColorType", this)
                        }
                    }
                )
            }

        return Pair(lineList, pointList)
    }

    internal fun List<RoutePlanningPoint>.toWayPointFeatures(
        painterPathDto: PainterPathDto,
        wayPointIconCount: Int?
    ): List<Feature> {
        // The list position picks the waypoint icon. The location key is looked up by floorId, not
        // by a paragraph key.
        return mapIndexed { index, routePlanningPoint ->
            Feature.fromGeometry(Point.fromLngLat(routePlanningPoint.lon, routePlanningPoint.lat))
                .also {
                    it.addLocationInfo(painterPathDto.venueKeyMap[routePlanningPoint.floorId])
                    it.addWayPointInfo(index, wayPointIconCount)
                }
        }
    }

    /**
     * With a count of 10, indices 0 to 8 keep their own icon, and index 9 and later all share
     * "waypoint-marker-9". A null count leaves the index uncapped.
     */
    private fun Feature.addWayPointInfo(index: Int, wayPointIconCount: Int?) {
        this.addStringProperty(
            "maphive-waypoint-icon",
            getWaypointIconWithIndex(wayPointIconCount?.let {
                if (index < it - 1) {
                    index
                } else {
                    it - 1
                }
            } ?: index)
        )
    }

    private fun Feature.addConnectorInfo(turningType: ParagraphTurningType): Feature {
        // These names match the image ids in ResourceUtils. Any other turning type gets an empty
        // icon name.
        val iconName = when (turningType) {
            ParagraphTurningType.ElevatorUp -> "elevator_up"
            ParagraphTurningType.ElevatorDown -> "elevator_down"
            ParagraphTurningType.EscalatorUp -> "escalator_up"
            ParagraphTurningType.EscalatorDown -> "escalator_down"
            ParagraphTurningType.RampUp -> "ramp_up"
            ParagraphTurningType.RampDown -> "ramp_down"
            ParagraphTurningType.StairsUp -> "stairs_up"
            ParagraphTurningType.StairsDown -> "stairs_down"
            ParagraphTurningType.BuildingGate -> "building_gate"
            else -> ""
        }
        return this.apply {
            this.addStringProperty("maphive-connector-type-icon", iconName)
        }
    }

    /**
     * Returns the same feature, so the call can sit inside an expression, as with the line feature
     * above.
     */
    fun Feature.addLocationInfo(key: String?) = this.apply {
        key?.let {
            this.addStringProperty("key", key)
        } ?: run {
            this.addStringProperty("key", "outdoor")
        }
    }
}
