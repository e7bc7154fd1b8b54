/*
 * Turns a routing PathDto into drawable paragraphs, where each paragraph groups consecutive
 * instructions that are on the same floor, outdoors, on a shuttle bus or at a waypoint. Each
 * paragraph holds its slice of the route coordinates, a line colour, and start and end turning
 * types. All the work runs once in the constructor through dualWithPath, which fills three mutable
 * collections that the public properties expose through read-only types. keys keeps paragraph
 * order, paragraphs maps each key to its Paragraph, and venueKeyMap maps each key to a
 * venue-ordinal string or "outdoor". Instructions must arrive in route order, because each one is
 * compared with the last key added.
 */
package com.bramerel.map.mapxusmap.overlay.route

import android.util.Log
import com.mapbox.mapboxsdk.geometry.LatLng
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto

/**
 * The three collections can be passed in. dualWithPath appends to whatever is given, so keys
 * passed in take part in key continuation and numbering.
 */
class PainterPathDto(
    pathDto: PathDto,
    val startPoint: IndoorLatLng,
    val endPoint: IndoorLatLng,
    private val mutableKeys: MutableList<String> = mutableListOf(),
    private val mutableVenueKeyMap: MutableMap<String, String> = mutableMapOf(),
    private val mutableParagraphs: MutableMap<String, Paragraph> = mutableMapOf()
) {

    init {
        dualWithPath(pathDto)
    }

    val keys: List<String> get() = mutableKeys

    val paragraphs: Map<String, Paragraph> get() = mutableParagraphs

    val venueKeyMap: Map<String, String> get() = mutableVenueKeyMap

    /**
     * Walks the instructions once, keeping the open paragraph in a local variable. A paragraph is
     * reopened only when the computed key differs from the last key, or at a waypoint. Route
     * points are appended to whichever paragraph is open at that moment.
     */
    private fun dualWithPath(pathDto: PathDto) {
        var lastFloorKey: String
        // The current paragraph carries over between instructions until a new one is started
        var paragraph: Paragraph? = null
        val allPoints = pathDto.points.coordinates
        val instructionDtoList = pathDto.instructions
        for (instructionDto in instructionDtoList) {
            // The first instruction sees an empty last key, and a computed key is never blank, so
            // that instruction always opens a paragraph.
            lastFloorKey = if (mutableKeys.isEmpty()) {
                ""
            } else {
                mutableKeys.last()
            }
            // If any of the building, floor, venue or ordinal ids is missing or blank, the
            // instruction counts as outdoor. Otherwise the floor id itself is the base key.
            var floorKey =
                if (instructionDto.buildingId.isNullOrBlank() || instructionDto.floorId.isNullOrBlank()
                    || instructionDto.venueId.isNullOrBlank()
                    || instructionDto.ordinal.isNullOrBlank()
                ) {
                    "outdoor"
                } else {
                    instructionDto.floorId
                        ?: String.format("%s-%s", instructionDto.buildingId, "")
                }
            // Signs 104..107 are shuttle bus instructions
            when (instructionDto.sign) {
                104, 105, 106, 107 -> {
                    floorKey = "ShuttleBus-$floorKey"
                }
            }
            // Sign 5 marks a waypoint
            if (instructionDto.sign == 5) {
                floorKey = "Waypoint-$floorKey"
            }
            // A prefix match continues the current paragraph even when it carries a suffix. With
            // last key "F1-1", another "F1" instruction stays in "F1-1". A waypoint always starts
            // a new paragraph, so it takes the next numbered key instead.
            if (instructionDto.sign != 5 && lastFloorKey.isNotBlank() && lastFloorKey.startsWith(floorKey)) {
                floorKey = lastFloorKey
            } else {
                // Otherwise the key is numbered by how many existing keys start with it. With keys
                // "F1" and "F2", a return to F1 counts one and becomes "F1-1". After "F1-1" and
                // "F3" are added, the next visit counts two and becomes "F1-2".
                var count =
                    mutableKeys.count { it.startsWith(floorKey) }
                if (count != 0) {
                    floorKey += "-$count"
                }
            }

            // Shuttle bus keys built on outdoor also contain "outdoor", so they map to "outdoor"
            // as well. Indoor keys map to venueId-ordinal; venue "V" with ordinal "2" gives "V-2".
            if (floorKey.contains("outdoor", ignoreCase = true)) {
                mutableVenueKeyMap[floorKey] = "outdoor"
            } else {
                val venueKey =
                    String.format("%s-%s", instructionDto.venueId, instructionDto.ordinal)
                mutableVenueKeyMap[floorKey] = venueKey
            }
            Log.i("PainterPathDto", "dualWithPath: $floorKey")

            // currentParagraph is the paragraph being left behind, looked up by the previous key.
            // It is null only for the first instruction.
            if (!(lastFloorKey == floorKey && instructionDto.sign != 5)) {
                val currentParagraph = paragraphs[lastFloorKey]
                paragraph = Paragraph(
                    key = floorKey, venueId = instructionDto.venueId,
                    buildingId = instructionDto.buildingId, floorId = instructionDto.floorId,
                    ordinal = instructionDto.ordinal
                )
                // Gate and waypoint instructions mark both sides of the boundary with the same
                // type. Any other instruction lets the new paragraph start with whatever the
                // previous paragraph ended with, for example ElevatorUp after a floor change, or
                // StartEndPoint at the very beginning.
                when (instructionDto.sign) {
                    // Signs 200 and 201 pass a building gate
                    200, 201 -> {
                        paragraph.startPointType = ParagraphTurningType.BuildingGate
                        currentParagraph?.endPointType = ParagraphTurningType.BuildingGate
                    }
                    5 -> {
                        paragraph.startPointType = ParagraphTurningType.Waypoint
                        currentParagraph?.endPointType = ParagraphTurningType.Waypoint
                    }
                    else -> {
                        if (currentParagraph != null) {
                            paragraph.startPointType =
                                currentParagraph.endPointType
                        } else {
                            paragraph.startPointType = ParagraphTurningType.StartEndPoint
                        }

                    }
                }
                val key = paragraph.key!!
                mutableParagraphs[key] = paragraph
                mutableKeys.add(floorKey)

            }
            // The colour is rewritten on every instruction: 2 for shuttle bus, 0 for outdoor, and
            // 1 for indoor. Instructions that share a paragraph share a key, so they give the same
            // value.
            when (instructionDto.sign) {
                104, 105, 106, 107 -> {
                    paragraph?.lineColorType = 2
                }
                else -> {
                    if (floorKey.contains("outdoor", ignoreCase = true)) {
                        paragraph?.lineColorType = 0
                    } else {
                        paragraph?.lineColorType = 1
                    }

                }
            }
            // Signs 100 and -100 change floor up or down
            if ((paragraph == null || instructionDto.sign != -100) && instructionDto.sign != 100) {
                // By this point paragraph is always set, so this branch handles every sign except
                // 100 and -100. Sign 4 ends the paragraph at a start/end point, 200 and 201 end it
                // at a gate, and 5 ends it at a waypoint. Any other sign leaves the end type
                // unchanged.
                if (instructionDto.sign == 4) {
                    paragraph?.endPointType = ParagraphTurningType.StartEndPoint
                } else if (instructionDto.sign == 200 ||
                    instructionDto.sign == 201
                ) {
                    paragraph?.endPointType = ParagraphTurningType.BuildingGate
                } else if (instructionDto.sign == 5 && paragraph != null) {
                    paragraph.endPointType = ParagraphTurningType.Waypoint
                }
                val intervalStart = instructionDto.interval[0]!!
                val intervalEnd = instructionDto.interval[1]!!
                val cutLatLngList = mutableListOf<LatLng>()
                // Copies coordinates from the interval start to the interval end inclusive,
                // turning each [longitude, latitude] pair into LatLng(latitude, longitude). For
                // example, interval [2, 4] adds points 2, 3 and 4.
                for (i in intervalStart..intervalEnd) {
                    cutLatLngList.add(LatLng(allPoints[i][1], allPoints[i][0]))
                }
                Log.i("PainterPathDto", "dualWithPath: ${instructionDto.sign}")
                paragraph?.points?.addAll(cutLatLngList)
            } else {
                // The type is matched case-insensitively by substring, in the order elevator,
                // escalator, ramp, stairs. The first match together with the sign's direction
                // decides the end type. A type that matches none leaves the end type as it was.
                val type = instructionDto.type
                if (type.contains("elevator", ignoreCase = true) && instructionDto.sign == 100) {
                    paragraph!!.endPointType = ParagraphTurningType.ElevatorUp
                } else if (type.contains("elevator", ignoreCase = true) &&
                    instructionDto.sign == -100
                ) {
                    paragraph!!.endPointType = ParagraphTurningType.ElevatorDown
                } else if (type.contains("escalator", ignoreCase = true) &&
                    instructionDto.sign == 100
                ) {
                    paragraph!!.endPointType = ParagraphTurningType.EscalatorUp
                } else if (type.contains("escalator", ignoreCase = true) &&
                    instructionDto.sign == -100
                ) {
                    paragraph!!.endPointType = ParagraphTurningType.EscalatorDown
                } else if (type.contains("ramp", ignoreCase = true) && instructionDto.sign == 100) {
                    paragraph!!.endPointType = ParagraphTurningType.RampUp
                } else if (type.contains("ramp", ignoreCase = true) && instructionDto.sign == -100) {
                    paragraph!!.endPointType = ParagraphTurningType.RampDown
                } else if (type.contains(
                        "stairs",
                        ignoreCase = true
                    ) && instructionDto.sign == 100
                ) {
                    paragraph!!.endPointType = ParagraphTurningType.StairsUp
                } else if (type.contains(
                        "stairs",
                        ignoreCase = true
                    ) && instructionDto.sign == -100
                ) {
                    paragraph!!.endPointType = ParagraphTurningType.StairsDown
                }
                val points = paragraph?.points
                // A floor change adds no route points. So a paragraph that is still empty here
                // gets the coordinate at the interval start as its only point, which gives it a
                // position on the map.
                if (points != null && points.isEmpty()) {
                    val intervalStart = instructionDto.interval[0]!!
                    points.add(
                        LatLng(
                            allPoints[intervalStart][1],
                            allPoints[intervalStart][0]
                        )
                    )
                }

            }
        }
    }

    /**
     * The read-only properties return the same collections as the private fields, so each
     * collection's contents are printed twice.
     */
    override fun toString(): String {
        return "PainterPathDto(startPoint=$startPoint, endPoint=$endPoint, mutableKeys=$mutableKeys, mutableVenueKeyMap=$mutableVenueKeyMap, mutableParagraphs=$mutableParagraphs, keys=$keys, paragraphs=$paragraphs, venueKeyMap=$venueKeyMap)"
    }


}
