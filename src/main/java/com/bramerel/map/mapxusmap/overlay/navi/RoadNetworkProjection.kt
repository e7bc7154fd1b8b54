/*
 * Snaps an indoor position fix onto the navigation route held in a NavigationPathDto.
 * getProjectedResult is the entry point: it asks getProjectionLatLon for a snapped point and
 * discards it when it lies farther than maximumDrift from the raw fix. getProjectionLatLon first
 * projects onto the nearest segment listed under key. When that projection lands exactly on an
 * endpoint of a turn-type instruction, it runs a second pass that also weighs the segments of the
 * next two instructions. findNearestLineSegment does the search in both passes, and
 * LatLngToIndoorLocation wraps the chosen point for return.
 */
package com.bramerel.map.mapxusmap.overlay.navi

import android.location.Location
import android.util.Log

import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.overlay.model.BramerelLineSegment
import com.bramerel.map.mapxusmap.positioning.IndoorLocation

internal object RoadNetworkProjection {

    /**
     * Returns null both when no projection exists and when the snapped point drifts too far, so
     * callers can tell these cases apart only through the log. For example, with maximumDrift 5.0,
     * a projection 3.2 from the fix is returned and one 7.8 away is dropped.
     */
    fun getProjectedResult(
        pathDto: NavigationPathDto,
        userPosition: IndoorLocation,
        key: String,
        maximumDrift: Double
    ): IndoorLocation? {
        // 返回值
        val result: IndoorLocation? = getProjectionLatLon(pathDto, userPosition, key)

        // 如果有结果判断是否发生漂移
        if (null != result) {
            val distance = result.distanceTo(userPosition)
            // The test is strictly greater, so a distance exactly equal to maximumDrift still
            // counts as no drift; distance and maximumDrift must be in the same units.
            return if (distance > maximumDrift) {
                Log.i(
                    "getProjectedResult",
                    "判断发生漂移了 distance: $distance , maximumDrift : $maximumDrift "
                )
                null
            } else {
                result
            }
        } else {
            Log.i(
                "getProjectedResult",
                "找不到投影点"
            )
        }
        return null
    }

    /**
     * 一次、二次投影计算
     * 最终返回结果
     * indoorLocation 为定位信息
     *
     */
    private fun getProjectionLatLon(
        pathDto: NavigationPathDto,
        indoorLocation: IndoorLocation,
        key: String
    ): IndoorLocation? {
        // 根据 pathDto 获取 key 对应的 LineSegmentList
        val lineSegmentList: List<BramerelLineSegment>? = pathDto.getlineSegmentWithKey(key)

        //获取的 LineSegmentList 为空或数为0 ,则返回 null
        if (lineSegmentList.isNullOrEmpty())
            // A missing or empty segment list for key ends the search at once, with no fallback to
            // other segments.
            return null

        // 用户定位信息转化为 LatLng 类型
        val userLatLng = LatLng(indoorLocation.latitude, indoorLocation.longitude)

        // 一次吸附点计算
        // 找到距离用户最近的LineSegment
        val nearestLineSegment: BramerelLineSegment? =
            findNearestLineSegment(lineSegmentList, userLatLng)

        Log.d(
            "getProjectionLatLon",
            "nearestLineSegment: LineSegment.instructionIndex = ${nearestLineSegment?.instructionIndex}, " +
                    "LineSegment.latLngStart = ${nearestLineSegment?.latLngStart}, " +
                    "LineSegment.latLngEnd = ${nearestLineSegment?.latLngEnd}"
        )
        if (null != nearestLineSegment) {
            // 最近的LineSegment 进行投影计算，获得投影点
            val projectionPoint: LatLng =
                nearestLineSegment.projectionOfThePointTheStartTheEnd(userLatLng)
            Log.d(
                "getProjectionLatLon",
                "获得第一次吸附点 projectionPoint = $projectionPoint"
            )

            // 是否需要计算二次投影
            // 遍历 pathDto 的 instructions 集合，获取指定指令indoorPoints集合的前后端点
            val points = ArrayList<IndoorLatLng>()
            // Positions in this list are what a segment's instructionIndex points at, both for
            // getLineSegmentWithInstructionIndex and for the buildingId lookup in the final
            // return.
            val instructions = pathDto.pathDto.instructions
            for ((index, instruction) in instructions.withIndex()) {
                Log.d(
                    "getProjectionLatLon",
                    "instructions：index = $index, " +
                            "sign = ${instruction.sign}, " +
                            "text = ${instruction.text}, " +
                            "indoorPoints = ${instruction.indoorPoints}"
                )
                when (instruction.sign) {
                    // Only instructions with one of these five sign values add endpoints; every
                    // other instruction adds nothing to the endpoint test below.
                    300, 301, 200, 201, 202 -> {
                        // first() and last() throw on an empty indoorPoints list, so each
                        // instruction with these signs must carry at least one point; an
                        // instruction with one point adds it twice.
                        val firstPoint = instruction.indoorPoints.first()
                        val lastPoint = instruction.indoorPoints.last()
                        points.add(firstPoint)
                        points.add(lastPoint)
                    }
                }
            }
            Log.d(
                "getProjectionLatLon",
                "获取路线内所有 sign = 300 指令前后端点："
            )
            for ((indoorLatLngIndex, indoorLatLng) in points.withIndex()) {
                Log.d(
                    "getProjectionLatLon",
                    "points: " +
                            "index = $indoorLatLngIndex, " +
                            "indoorLatLng = $indoorLatLng"
                )
            }

            var isNeedSecondCompare = false
            //判断是否该进行二次计算
            for ((indoorLatLngIndex, indoorLatLng) in points.withIndex()) {
                // Exact double equality is used, so the second pass runs only when the projection
                // matches an endpoint bit for bit; a projection off by a tiny fraction keeps the
                // first result.
                if (projectionPoint.latitude == indoorLatLng.lat && projectionPoint.longitude == indoorLatLng.lon) {
                    Log.d(
                        "getProjectionLatLon",
                        "isNeedSecondCompare = true, " +
                                "index = $indoorLatLngIndex, " +
                                "indoorLatLng = $indoorLatLng"
                    )
                    isNeedSecondCompare = true
                    break
                }
            }
            Log.d("getProjectionLatLon", "isNeedSecondCompare = $isNeedSecondCompare, projectionPoint = $projectionPoint")

            // 如果不需要计算二次投影
            if (!isNeedSecondCompare) {
                Log.d("getProjectionLatLon","返回第一次吸附点 projectionPoint = $projectionPoint")
                // The first-pass result keeps the building and floor of the raw fix.
                return LatLngToIndoorLocation(
                    projectionPoint,
                    indoorLocation.building,
                    indoorLocation.floorInfo
                )
            }

            // 需要计算二次投影
            // 指令的下标
            val projectionPointInstructionIndex: Int = nearestLineSegment.instructionIndex
            Log.d("getProjectionLatLon","projectionPointInstructionIndex = $projectionPointInstructionIndex")

            // 投影点所在路线指令的下游指令，即下游指令的下标
            val nextOneInstructionIndex: Int = projectionPointInstructionIndex + 1
            val nextTwoInstructionIndex: Int = projectionPointInstructionIndex + 2
            Log.d(
                "getProjectionLatLon",
                "nextOneInstructionIndex = $nextOneInstructionIndex, " +
                        "nextTwoInstructionIndex = $nextTwoInstructionIndex"
            )

            // 根据下游指令下标获取下游路线线段集合
            val secondCompareLineSegmentList = ArrayList<BramerelLineSegment>()

            if (instructions.size > nextOneInstructionIndex)
                secondCompareLineSegmentList.addAll(pathDto.getLineSegmentWithInstructionIndex(nextOneInstructionIndex))

            if (instructions.size > nextTwoInstructionIndex)
                secondCompareLineSegmentList.addAll(pathDto.getLineSegmentWithInstructionIndex(nextTwoInstructionIndex))

            // The original nearest segment is appended last. findNearestLineSegment keeps the
            // first strictly smaller distance, so a downstream segment at the same distance wins
            // the tie, which moves the snap onto the next leg at a turn point.
            secondCompareLineSegmentList.add(nearestLineSegment)

            for ((lineSegmentIndex, lineSegment) in secondCompareLineSegmentList.withIndex()) {
                Log.d("getProjectionLatLon",
                    "secondCompareLineSegmentList: index = $lineSegmentIndex, " +
                            "LineSegment.instructionIndex = ${lineSegment.instructionIndex}, " +
                            "LineSegment.latLngStart = ${lineSegment.latLngStart}, " +
                            "LineSegment.latLngEnd = ${lineSegment.latLngEnd}")
            }

            // 查找离用户最近的线段
            val secondCompareLineSegment: BramerelLineSegment? =
                findNearestLineSegment(secondCompareLineSegmentList, userLatLng)
            Log.d("getProjectionLatLon",
                "secondCompareLineSegment: LineSegment.instructionIndex = ${secondCompareLineSegment?.instructionIndex}, " +
                        "LineSegment.latLngStart = ${secondCompareLineSegment?.latLngStart}, " +
                        "LineSegment.latLngEnd = ${secondCompareLineSegment?.latLngEnd}")

            if (null == secondCompareLineSegment) {
                Log.d("getProjectionLatLon","返回第一次吸附点 projectionPoint = $projectionPoint")
                return LatLngToIndoorLocation(
                    projectionPoint,
                    indoorLocation.building,
                    indoorLocation.floorInfo
                )
            }

            // 在最近的 LineSegment 上计算第二次投影点
            val secondCompareProjectionPoint: LatLng =
                secondCompareLineSegment.projectionOfThePointTheStartTheEnd(userLatLng)
            Log.d(
                "getProjectionLatLon",
                "获得并返回第二次吸附点 secondCompareProjectionPoint = $secondCompareProjectionPoint"
            )

            // The building comes from the buildingId of the instruction owning the chosen segment,
            // while the floor still comes from the raw fix, so a second-pass snap can change
            // building but not floor.
            return LatLngToIndoorLocation(
                secondCompareProjectionPoint,
                instructions[secondCompareLineSegment.instructionIndex].buildingId,
                indoorLocation.floorInfo
            )
        }
        return null
    }

    /**
     * LatLng 类型转化为 IndoorLocation 类型
     */
    fun LatLngToIndoorLocation(
        latLng: LatLng,
        building: String?,
        floorInfo: FloorInfo?
    ): IndoorLocation {
        // Only latitude, longitude and the current time are set on the new Location under a fixed
        // provider name, so accuracy, bearing or speed from the original fix are not carried over.
        val location = Location("BramerelPositioning")
        location.latitude = latLng.latitude
        location.longitude = latLng.longitude
        location.time = System.currentTimeMillis()
        return IndoorLocation(building, floorInfo, location)
    }

    /**
     * 在线段集合中找到离坐标点最近的线段
     */
    fun findNearestLineSegment(lineSegments: List<BramerelLineSegment>, latLng: LatLng): BramerelLineSegment? {
        // 在线段集合中找到离用户最近的线段
        var nearestDistance = Double.MAX_VALUE
        // Stays null when the list is empty, so callers must handle a null result.
        var result: BramerelLineSegment? = null
        for (lineSegment in lineSegments) {
            // 点到线段（含起点和终点）的最近距离
            val currentDistance: Double =
                lineSegment.distanceToThePointIncludeStartEnd(latLng)
            // The strict comparison keeps the earliest segment on ties, and a NaN distance never
            // passes it, so such a segment is never chosen.
            if (currentDistance < nearestDistance) {
                nearestDistance = currentDistance
                result = lineSegment
            }
        }
        return result
    }
}
