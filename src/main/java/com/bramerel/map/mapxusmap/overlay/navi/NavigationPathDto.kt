/*
 * Builds line segments for a planned path and groups them by floor key, so callers can fetch the
 * segments for a floor or for one instruction. For each instruction, its slice of the path
 * coordinates is cut into consecutive segments and appended under that instruction's floor key.
 * When a neighbouring instruction has sign -100 or 100, its segments are also appended under the
 * current instruction's floor. Those segments therefore show up on more than one floor and can
 * repeat within one floor's list. All grouping happens in init; afterwards the map is only read.
 */
package com.bramerel.map.mapxusmap.overlay.navi

import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.overlay.model.BramerelLineSegment
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils

/**
 * Navigation path object
 */
class NavigationPathDto (val pathDto: PathDto){

    /**
     * Floor key (from generateKeyUsingFloorId) to the segments gathered for that floor, in
     * instruction order.
     */
    private val lineSegmentMaps: MutableMap<String, List<BramerelLineSegment>> = mutableMapOf()

    val floorNameMap  = mutableMapOf("outdoor" to "outdoor")

    val endPoint : LatLng


    companion object {

        /**
         * Null, empty and whitespace-only floor ids all share the "outdoor" key.
         */
        @JvmStatic
        fun generateKeyUsingFloorId(floorId: String?): String {
            if (floorId.isNullOrBlank()) {
                return "outdoor"
            }
            return floorId
        }

    }

    init {
        //indoor points
        val indoorPoints = pathDto.indoorPoints

        // A path without indoor points, such as a purely outdoor one, gives null here. The
        // coordinates below must not be empty, since last() throws on an empty array.
        val lastIndoorPoint = indoorPoints?.lastOrNull()

        val instructionDtoList = pathDto.instructions

        val points = pathDto.points.coordinates

        // Path coordinates are [longitude, latitude], so the indices are swapped to build LatLng.
        endPoint = LatLng(points.last()[1], points.last()[0])

        for (i in instructionDtoList.indices) {

            val instructionDto = instructionDtoList[i]

            val floorId = generateKeyUsingFloorId(instructionDto.floorId)

            var preLineSegments: List<BramerelLineSegment> = mutableListOf()

            val preInstructionIndex = i - 1

            // The first instruction has no previous neighbour, and the last has no next one.
            if (preInstructionIndex in instructionDtoList.indices) {
                // Only signs -100 and 100 cause a neighbour's segments to be copied under this
                // instruction's floor.
                if(instructionDtoList[preInstructionIndex].sign != null && instructionDtoList[preInstructionIndex].sign == -100){
                    preLineSegments =
                        breakUpLineSegmentWithInstruction(instructionDtoList[preInstructionIndex], preInstructionIndex, points)
                } else if(instructionDtoList[preInstructionIndex].sign != null && instructionDtoList[preInstructionIndex].sign == 100) {
                    preLineSegments =
                        breakUpLineSegmentWithInstruction(instructionDtoList[preInstructionIndex], preInstructionIndex, points)
                }
            }

            val lineSegments = breakUpLineSegmentWithInstruction(instructionDto, i, points)

            var nextLineSegments: List<BramerelLineSegment> = mutableListOf()
            val nextInstructionIndex = i + 1
            if (nextInstructionIndex < instructionDtoList.size) {
                if(instructionDtoList[nextInstructionIndex].sign != null && instructionDtoList[nextInstructionIndex].sign == -100) {
                    nextLineSegments =
                        breakUpLineSegmentWithInstruction(instructionDtoList[nextInstructionIndex], nextInstructionIndex, points)
                } else if(instructionDtoList[nextInstructionIndex].sign != null && instructionDtoList[nextInstructionIndex].sign == 100) {
                    nextLineSegments =
                        breakUpLineSegmentWithInstruction(instructionDtoList[nextInstructionIndex], nextInstructionIndex, points)
                }
            }

            // The list for this floor is copied, extended and stored back, so each instruction
            // appends after the previous ones.
            val currentLineSegments = lineSegmentMaps.get(floorId)?.toMutableList() ?: mutableListOf()
            currentLineSegments.addAll(preLineSegments)
            currentLineSegments.addAll(lineSegments)
            currentLineSegments.addAll(nextLineSegments)

            lineSegmentMaps[floorId] = currentLineSegments

        }

    }

    /**
     * Empty coordinates give an empty list, and a single coordinate gives one zero-length segment
     * at that point.
     */
    private fun breakUpLineSegmentWithInstruction(instructionDto: InstructionDto, instructionIndex : Int, points: Array<DoubleArray>): List<BramerelLineSegment> {

        if (points.isEmpty()) {
            return listOf()
        }

        //Use FeatureUtils to retrieve polylines
        val currentInstructionCoordinates = FeatureUtils.getCurrentInstructionCoordinates(instructionDto, points)
        if(currentInstructionCoordinates.size == 1){
            val pt = LatLng(currentInstructionCoordinates.first()[1], currentInstructionCoordinates.first()[0])
            return listOf(BramerelLineSegment(pt, pt, instructionIndex))
        }

        //All the points
        return currentInstructionCoordinates.filterIndexed { index, doubles ->  index + 1 < currentInstructionCoordinates.size }
            .mapIndexed { index, doubles ->
                val pointStart = LatLng(doubles[1], doubles[0])
                val pointEnd = LatLng(currentInstructionCoordinates[index + 1][1], currentInstructionCoordinates[index + 1][0])
                BramerelLineSegment(pointStart, pointEnd, instructionIndex)
            }

    }

    /**
     * Returns null for a key that no instruction produced.
     */
    fun getlineSegmentWithKey(key: String): List<BramerelLineSegment>? {
        return lineSegmentMaps[key]

    }

    /**
     * Scans every floor, so copied neighbour segments mean the result can hold repeated segments
     * for the same instruction.
     */
    fun getLineSegmentWithInstructionIndex(instructionIndex: Int) : List<BramerelLineSegment>{
        val segementList = mutableListOf<BramerelLineSegment>()
        lineSegmentMaps.forEach {
            it.value.forEach { segment ->
                if(segment.instructionIndex == instructionIndex) {
                    segementList.add(segment)
                }
            }
        }
        return segementList
    }

}
