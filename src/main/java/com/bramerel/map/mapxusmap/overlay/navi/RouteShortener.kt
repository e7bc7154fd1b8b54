/*
 * Shortens a computed indoor route so that it starts where the user is now, then redraws it and
 * reports it. The location's floor picks a set of route line segments from the navigation data,
 * and the segment nearest the location fixes a cut index in the original point list. From that
 * index on, a new PathDto is built: the point list is trimmed, instruction intervals are shifted
 * to the new indices, and totals are summed again. Its indoor points are then rebuilt, a
 * registered listener gets the new path, and the map's two route GeoJSON sources are overwritten.
 */
package com.bramerel.map.mapxusmap.overlay.navi

import android.util.Log
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.utils.MeasureUtil
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto
import com.bramerel.map.mapxusmap.api.services.model.planning.LineString
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.overlay.route.PainterPathDto
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils
import com.bramerel.map.mapxusmap.positioning.IndoorLocation

/**
 * Keeps the full original path and cuts a new path from it on each call, so repeated cuts always
 * start from the uncut route rather than from the last result.
 */
class RouteShortener(
    private val navigationPathDto: NavigationPathDto,
    private val originalPath: PathDto,
    indoorPoints: List<IndoorLatLng>,
) {
    /**
     * Route coordinates are stored as [longitude, latitude] pairs, so the indices are swapped when
     * building LatLng.
     */
    private val originalPoints: List<LatLng> = originalPath.points.coordinates.map {
        LatLng(it[1], it[0])
    }

    /**
     * Optional; when null, a cut path is still drawn but no one is told about it.
     */
    private var onPathChangeListener: OnPathChangeListener? = null


    /**
     * Returns without drawing anything if the floor has no segments, if no nearest segment is
     * found, or if the segment's endpoints cannot be matched to consecutive original points.
     * Matching uses exact LatLng equality.
     */
    fun cutFromTheLocationProjection(indoorLocation: IndoorLocation, mapboxMap: MapboxMap?) {
        val locationFloorId = indoorLocation.floorInfo?.id
        // The key can be built from a null floor id, so locations without floor info still look up
        // segments.
        val key = NavigationPathDto.generateKeyUsingFloorId(locationFloorId)

        val latLng = LatLng(indoorLocation.latitude, indoorLocation.longitude)
        val points: List<LatLng> = originalPoints

        val lineSegments = navigationPathDto.getlineSegmentWithKey(key)

        if (lineSegments.isNullOrEmpty()) {
            Log.d("RouteShortener", "lineSegments not find $key")
            return
        }

        val nearestLineSegment = RoadNetworkProjection.findNearestLineSegment(
            lineSegments,
            latLng
        )

        if (nearestLineSegment == null) {
            return
        }
        // The segment's instruction index is the first instruction kept in the cut path.
        val startIndex = nearestLineSegment.instructionIndex
        val firstInstruction = originalPath.instructions[startIndex]

        // A segment whose start equals its end is a single point; in that case the cut keeps that
        // point itself instead of putting the live location in front of the next point.
        val prefix: Boolean = nearestLineSegment.latLngStart == nearestLineSegment.latLngEnd

        var curLat: Double
        var curLon: Double

        // After the loop, index is the position of the segment's start in the original points, or
        // points.size if no match was found.
        var index = 0
        for (point in points) {
            curLat = LatLng(point.latitude, point.longitude).latitude
            curLon = LatLng(point.latitude, point.longitude).longitude
            // For a normal segment, a match needs this point to equal the segment start and the
            // following point to equal the segment end, so a coordinate that appears elsewhere on
            // the route is not matched on its own.
            if (LatLng(curLat, curLon) == nearestLineSegment.latLngStart) {
                if (prefix) {
                    if (LatLng(curLat, curLon) == nearestLineSegment.latLngEnd) {
                        break
                    }
                } else {
                    val nextPoint = points[index + 1]
                    if (LatLng(
                            nextPoint.latitude,
                            nextPoint.longitude
                        ) == nearestLineSegment.latLngEnd
                    ) {
                        break
                    }
                }
            }
            index++
        }


        if (prefix) {
            // index equals points.size only when the loop found no match.
            if (index > points.size - 1) {
                return
            }
            // New position k maps to original position k + index, which is why every interval
            // below is reduced by index.
            val subList = points.subList(index, points.size)
            Log.i(
                "TAG",
                "cutFromTheLocationProjection: $index , ${points.size} ,${points} , $subList"
            )

            // Create an array of DoubleArrays to store coordinates
            val coordinatesArray: Array<DoubleArray> = Array(subList.size) { DoubleArray(2) }

            // Populate the array with latitude and longitude values
            for (index in 0 until subList.size) {
                // Output keeps the same [longitude, latitude] order as the source coordinates.
                coordinatesArray[index][0] = subList[index].longitude // Longitude
                coordinatesArray[index][1] = subList[index].latitude  // Latitude
            }

            // build the line string
            val lineString = LineString()
            lineString.coordinates = coordinatesArray
            lineString.type = originalPath.points.type

            // Instructions before the nearest segment's instruction are dropped; the rest are
            // copied with unchanged distance and time.
            val instructionList = ArrayList<InstructionDto>()

            for (i in startIndex until originalPath.instructions.size) {
                val oInterval = Array(2) { 0 }

                val instruction = originalPath.instructions[i]
                oInterval[0] = instruction.interval[0] - index
                oInterval[1] = instruction.interval[1] - index

                val instructionDto = InstructionDto()
                instructionDto.apply {
                    buildingId = instruction.buildingId
                    floorId = instruction.floorId
                    streetName = instruction.streetName
                    distance = instruction.distance
                    heading = instruction.heading
                    sign = instruction.sign
                    text = instruction.text
                    time = instruction.time
                    type = instruction.type
                    venueId = instruction.venueId
                    ordinal = instruction.ordinal
                    interval = oInterval
                }


                instructionList.add(instructionDto)
            }

            val path = PathDto()
            path.bbox = originalPath.bbox
            path.instructions = instructionList
            path.points = lineString

            // Path totals are the sums over the kept instructions, so they shrink together with
            // the route.
            var time = 0L
            var distance = 0.0
            path.instructions.forEach {
                time += it.time
                distance += it.distance
            }
            path.distance = distance
            path.time = time
            fillIndoorPoints(pathDto = path, originalPath = originalPath)

            updateSource(pathDto = path, mapboxMap = mapboxMap)
            return
        }

        // Rejects both a failed match (index == size) and a match on the last point, which has no
        // following point to keep.
        if (index > points.size - 2) {
            return
        }
        // Keeps every original point after the segment start. The live location is put at position
        // 0 in place of the segment start, so original point k ends up at k - index. Example: with
        // 10 points and index 3, the list becomes location, p4..p9.
        val subList = points.subList(index + 1, points.size)
        Log.i("TAG", "cutFromTheLocationProjection: $index , $points")

        val locationLatLng = LatLng(latLng.latitude, latLng.longitude)
        val mutableSubList = subList.toMutableList()
        mutableSubList.add(0, locationLatLng)

        // Create an array of DoubleArrays to store coordinates
        val coordinatesArray: Array<DoubleArray> = Array(mutableSubList.size) { DoubleArray(2) }

        // Populate the array with latitude and longitude values
        for (index in 0 until mutableSubList.size) {
            coordinatesArray[index][0] = mutableSubList[index].longitude // Longitude
            coordinatesArray[index][1] = mutableSubList[index].latitude  // Latitude
        }

        // build the line string
        val lineString = LineString()
        lineString.coordinates = coordinatesArray
        lineString.type = originalPath.points.type

        val instructionList = ArrayList<InstructionDto>()

        val oInterval = Array(2) { 0 }

        oInterval[0] = 0
        // The first instruction now starts at the live location. Example: an original interval [2,
        // 6] with index 3 becomes [0, 3], and position 3 is original p6.
        oInterval[1] = firstInstruction.interval[1] - index


        // calculate distance and time
        var sDistance = 0.0
        // Sums the legs from the location up to the instruction's end point. In the example above
        // these are location to p4, p4 to p5 and p5 to p6.
        for (i in 0 until (firstInstruction.interval[1] - index)) {
            sDistance += MeasureUtil.distance(
                mutableSubList[i],
                mutableSubList[i + 1]
            )
        }
        val instructionDto = InstructionDto().apply {
            buildingId = firstInstruction.buildingId
            floorId = firstInstruction.floorId
            streetName = firstInstruction.streetName
            distance = sDistance
            // scale the time by the original speed unless the original time or distance is zero
            time = if (firstInstruction.time != 0L && firstInstruction.distance != 0.0) {
                (sDistance / (firstInstruction.distance / firstInstruction.time)).toLong()
            } else {
                // The scaled time keeps the original speed. Example: 20 m in 10 time units gives a
                // speed of 2, so 8 m remaining gives a time of 4.
                firstInstruction.time
            }
            heading = firstInstruction.heading
            sign = firstInstruction.sign
            text = firstInstruction.text
            type = firstInstruction.type
            venueId = firstInstruction.venueId
            ordinal = firstInstruction.ordinal
            interval = oInterval
        }

        instructionList.add(instructionDto)

        // When the nearest segment belongs to the last instruction, the trimmed first instruction
        // is the only one in the path.
        if (startIndex != originalPath.instructions.size - 1) {
            // ready to copy other instructions

            for (i in startIndex + 1 until originalPath.instructions.size) {
                val oInterval = Array(2) { 0 }

                val instruction = originalPath.instructions[i]
                // Later instructions lie wholly after the cut, so only their intervals are
                // shifted.
                oInterval[0] = instruction.interval[0] - index
                oInterval[1] = instruction.interval[1] - index

                val instructionDto = InstructionDto()
                instructionDto.apply {
                    buildingId = instruction.buildingId
                    floorId = instruction.floorId
                    streetName = instruction.streetName
                    distance = instruction.distance
                    heading = instruction.heading
                    sign = instruction.sign
                    text = instruction.text
                    time = instruction.time
                    type = instruction.type
                    venueId = instruction.venueId
                    ordinal = instruction.ordinal
                    interval = oInterval
                }


                instructionList.add(instructionDto)
            }
        }

        val path = PathDto()
        path.bbox = originalPath.bbox
        path.instructions = instructionList
        path.points = lineString

        // The totals are summed after the first instruction was recomputed, so they reflect its
        // shortened distance and time.
        var time = 0L
        var distance = 0.0
        path.instructions.forEach {
            time += it.time
            distance += it.distance
        }
        path.distance = distance
        path.time = time
        fillIndoorPoints(pathDto = path, originalPath = originalPath)

        updateSource(pathDto = path, mapboxMap = mapboxMap)
    }

    /**
     * Builds the route's indoor points as follows: the original path's first point, then the start
     * point of each instruction in the cut path, then the original path's last point. As a side
     * effect, each instruction gets its own interval endpoints as indoor points. Intervals must
     * index into the new coordinates, and originalPath.indoorPoints must not be empty, because
     * Kotlin's first() and last() throw on an empty list.
     */
    private fun fillIndoorPoints(pathDto: PathDto, originalPath: PathDto) {
        val pathPoints = pathDto.points.coordinates
        val instructions = pathDto.instructions
        val indoorPoints = mutableListOf<IndoorLatLng>()

        // add startPoint
        val firstIndoorLatLng = originalPath.indoorPoints.first()
        // The start is copied from the uncut route, so the drawn start marker stays at the
        // original origin.
        indoorPoints.add(
            IndoorLatLng(
                firstIndoorLatLng.floorId,
                firstIndoorLatLng.buildingId,
                firstIndoorLatLng.lat,
                firstIndoorLatLng.lon
            )
        )

        // Floor and building come from each instruction, so points on different floors keep their
        // own floor id.
        instructions.forEach {
            val buildingId = it.buildingId
            val floorId = it.floorId

            // instruction point
            val subIndoorPoints = mutableListOf<IndoorLatLng>()
            it.interval.forEach {
                val lonlat = pathPoints[it]
                subIndoorPoints.add(
                    IndoorLatLng(
                        floorId,
                        buildingId,
                        lonlat[1],
                        lonlat[0],
                    )
                )
            }
            it.indoorPoints = subIndoorPoints

            // path point
            val lonlat = pathPoints[it.interval[0]]
            // Only each instruction's start point is added to the path's own point list.
            indoorPoints.add(
                IndoorLatLng(
                    floorId,
                    buildingId,
                    lonlat[1],
                    lonlat[0],
                )
            )
        }

        // add endPoint
        val lastIndoorLatLng = originalPath.indoorPoints.last()
        // The destination is copied unchanged from the original path.
        indoorPoints.add(
            IndoorLatLng(
                lastIndoorLatLng.floorId,
                lastIndoorLatLng.buildingId,
                lastIndoorLatLng.lat,
                lastIndoorLatLng.lon
            )
        )

        // updateSource reads the first and last of these points as the start and end of the drawn
        // route.
        pathDto.indoorPoints = indoorPoints
    }

    /**
     * The listener is notified before the map changes, and even when the map or its style is null.
     */
    private fun updateSource(pathDto: PathDto, mapboxMap: MapboxMap?) {
        onPathChangeListener?.onPathChange(pathDto)
        val indoorPoints = pathDto.indoorPoints
        val startP = indoorPoints[0]
        val endP = indoorPoints[indoorPoints.size - 1]
        val featurePair = FeatureUtils.createFeatureByPainterPathDto(
            PainterPathDto(
                pathDto,
                startP,
                endP
            )
        )
        // Nothing is drawn until the style is loaded; a missing source is skipped instead of
        // added.
        mapboxMap?.style?.let { style ->
            val routeLineSource = style
                .getSourceAs<GeoJsonSource>("maphive-route-line-source")
            val routeTailLineSource = style
                .getSourceAs<GeoJsonSource>("maphive-route-connector-source")
            // The first feature list feeds the main route line and the second feeds the connector
            // source, and each call replaces the previous data completely.
            routeLineSource?.setGeoJson(FeatureCollection.fromFeatures(featurePair.first))
            routeTailLineSource?.setGeoJson(FeatureCollection.fromFeatures(featurePair.second))
        }
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    fun setOnPathChangeListener(onPathChangeListener: OnPathChangeListener?) {
        this.onPathChangeListener = onPathChangeListener
    }

    /**
     * Receives each newly cut path, once per successful cut.
     */
    interface OnPathChangeListener {
        fun onPathChange(pathDto: PathDto)
    }
}
