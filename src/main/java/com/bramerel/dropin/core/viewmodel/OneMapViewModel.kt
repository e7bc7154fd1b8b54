/*
 * Plans a route for the one-map screen and publishes the outcome as one UI state flow. Both
 * request methods store the optional distance cap and the destination, replace a public-transport
 * mode with the walking instance, and pass the query to a RouteFinder that answers through
 * onGetRoutePlanningResult. That callback turns away failed, empty, zero-length or over-cap
 * results through onPlanFail, which re-runs the last query while the finder allows it and
 * otherwise publishes an empty route list. An accepted path is cut at building boundaries, a start
 * point is taken from its remaining instructions, and the single route is published. showOneMap
 * and dismissOneMap only switch the visibility flag.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.route.RouteFinder
import com.bramerel.dropin.core.utils.logD
import com.bramerel.dropin.core.utils.logW
import com.bramerel.dropin.core.viewmodel.core.NavigationThings
import com.bramerel.map.mapxusmap.api.services.RoutePlanning
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * ClassName: OneMapViewModel
 * Description: OneMap的viewModel；
 * 包含获取路线、展示和隐藏OneMap的操作。
 */
internal class OneMapViewModel(
    application: Application,
) : BaseViewModel(application), RoutePlanning.RoutePlanningResultListener {

    private val TAG = "OneMapViewModel"

    /**
     * 用于发起路线规划请求，结果通过onGetRoutePlanningResult回调。
     */
    private val routeFinder = RouteFinder(true, this)

    /**
     * Set by each request and read when a result arrives; null means no limit. A newer request
     * overwrites it, so any earlier result still pending is checked against the newer cap.
     */
    private var maximumRouteDistance: Double? = null

    /**
     * Only this class writes the state; uiState hands out the same flow typed as read-only
     * StateFlow.
     */
    private val _uiState = MutableStateFlow(OneMapUIState())
    val uiState: StateFlow<OneMapUIState>
        get() = _uiState

    /**
     * Trimmed path of the last accepted result, read in the same callback to build the start
     * point.
     */
    private var currentPathDto: PathDto? = null

    /**
     * 根据选点进行路线规划，获取路线数据
     */
    fun requestIndoorRoutePath(
        maximumRouteDistance: Double?,
        startPoint: DirectPoint,
        desPoint: DirectPoint?,
        waypoints: List<DirectPoint>,
        vehicle: DIConfig.NavigationMode,
    ) {
        "requestIndoorRoutePath".logD()
        // Throws IllegalArgumentException on a null destination before any state change or
        // request.
        val des = requireNotNull(desPoint)
        this.maximumRouteDistance = maximumRouteDistance
        viewModelScope.launch {
            if (isActive) {
                _uiState.update {
                    // excludeGate is true for any start that is not a gate, so the callback will
                    // look for a gate instruction to use as the start point.
                    it.copy(
                        excludeGate = startPoint.type != DirectPoint.Type.GATE,
                        desPoint = des,
                    )
                }
            }
            // Public transport is never passed to the finder; every other mode is passed
            // unchanged.
            val realVehicle = if (vehicle.mode == DIConfig.NavigationMode.Mode.PUBLIC_TRANSPORT) {
                DIConfig.NavigationMode.getFootInstance()
            } else vehicle

            // No result here; it arrives later through onGetRoutePlanningResult.
            routeFinder.requestRoutePath(startPoint, des, waypoints, realVehicle)
        }
    }

    /**
     * 根据定位进行路线规划，获取路线数据
     */
    fun requestIndoorRoutePath(
        maximumRouteDistance: Double?,
        desPoint: DirectPoint?,
        waypoints: List<DirectPoint>,
        vehicle: DIConfig.NavigationMode,
        mapController: IMapController,
        navigationThings: NavigationThings,
    ) {
        "requestIndoorRoutePath".logD()
        val des = requireNotNull(desPoint)
        this.maximumRouteDistance = maximumRouteDistance
        viewModelScope.launch {
            if (isActive) {
                // With positioning, excludeGate is always false, so the callback takes the first
                // instruction of the path as the start point.
                _uiState.update {
                    it.copy(
                        excludeGate = false,
                        desPoint = des,
                    )
                }
            }
            val realVehicle = if (vehicle.mode == DIConfig.NavigationMode.Mode.PUBLIC_TRANSPORT) {
                DIConfig.NavigationMode.getFootInstance()
            } else vehicle

            // No start point is given; the finder gets the map controller and navigation objects
            // in its place.
            routeFinder.requestRoutePathByPositioning(
                des,
                waypoints,
                realVehicle,
                mapController,
                navigationThings,
            )
        }
    }

    /**
     * Failure path shared by every rejection in the callback; msg is only logged.
     */
    private fun onPlanFail(msg: String?) {
        msg?.let {
            it.logD(TAG)
        }
        // A re-issued query reports through the same callback, so returning here leaves the state
        // as it was until that answer comes.
        if (routeFinder.allowRetryRouteQuery()) {
            try {
                routeFinder.executeLastRoutePlaningQueryRequest()
                return
            } catch (e: InterruptedException) {
                e.message?.let { it.logD() }
            }
        }
        // An empty list signals no route; desPoint, startPoint and the other fields keep their
        // values.
        _uiState.update {
            it.copy(showRoutes = listOf())
        }
        routeFinder.clearBackup()
    }

    /**
     * Checks run in order (status, response, first path, zero distance, cap), and the first that
     * fails ends the call through onPlanFail.
     */
    override fun onGetRoutePlanningResult(result: RoutePlanningResult) {
        if (result.status != 0) {
            onPlanFail(result.error.toString())
            return
        }
        if (result.routeResponseDto == null) {
            onPlanFail("Can not reach the destination!")
            return
        }
        // Only the first path is ever used; any further paths are ignored.
        val path = result.routeResponseDto.paths.firstOrNull()
        if (path == null) {
            onPlanFail("Can not reach the destination!")
            return
        }
        if (path.distance == 0.0) {
            onPlanFail(null)
            return
        }

        // With a cap of 500.0, a path of 620.3 is rejected; a distance equal to the cap passes.
        if (maximumRouteDistance != null && path.distance > maximumRouteDistance!!) {
            "路线距离(${path.distance})超过最大路由距离${this.maximumRouteDistance}".logW(TAG)
            onPlanFail(null)
            return
        }

        // handleBuildingSituation changes the path in place and returns the same object, so the
        // route published below is the trimmed one.
        currentPathDto = handleBuildingSituation(
            path,
            routeFinder.isFromBuilding(),
            routeFinder.getStartBuildingId(),
            routeFinder.isToBuilding(),
            routeFinder.getDesBuildingId()
        )

        val startPoint = if (_uiState.value.excludeGate) {
            val gatePath =
                currentPathDto?.instructions?.firstOrNull { it.sign == -200 || it.sign == 200 }
            gatePath?.let {
                DirectPoint(
                    "gate_building",
                    Coordinate(
                        gatePath.indoorPoints.first().lat,
                        gatePath.indoorPoints.first().lon
                    ),
                    gatePath.buildingId,
                    gatePath.floorId,
                    gatePath.venueId,
                    gatePath.ordinal?.toIntOrNull(),
                    DirectPoint.Type.CurrentLocation,
                    null
                )
            } ?: run {
                // With no such instruction, the first instruction of the path is used instead.
                val currentPath = currentPathDto?.instructions?.firstOrNull()
                currentPath?.let {
                    DirectPoint(
                        "current_location",
                        Coordinate(
                            currentPath.indoorPoints.first().lat,
                            currentPath.indoorPoints.first().lon
                        ),
                        currentPath.buildingId,
                        currentPath.floorId,
                        currentPath.venueId,
                        currentPath.ordinal?.toIntOrNull(),
                        DirectPoint.Type.CurrentLocation,
                        null
                    )
                }
            }
        } else {
            // Every branch builds the point with type CurrentLocation and a null last argument;
            // only the label string differs.
            currentPathDto?.instructions?.firstOrNull()?.let {
                DirectPoint(
                    "gate_building",
                    Coordinate(
                        it.indoorPoints.first().lat,
                        it.indoorPoints.first().lon
                    ),
                    it.buildingId,
                    it.floorId,
                    it.venueId,
                    it.ordinal?.toIntOrNull(),
                    DirectPoint.Type.CurrentLocation,
                    null
                )
            }
        }

        // path.time is read as milliseconds, so 90000 becomes a Duration of 1m 30s.
        _uiState.update {
            it.copy(
                startPoint = startPoint,
                showRoutes = listOf(
                    OneMapUIState.Routes(
                        path = path,
                        selectInfo = routeFinder.getSelectInfo(),
                        duration = path.time.toDuration(DurationUnit.MILLISECONDS),
                        distance = path.distance,
                    )
                ),
            )
        }
        // Cleared only after a result is published, as in the final failure path.
        routeFinder.clearBackup()
    }

    /**
     * 去除路线中的室外指引及其坐标点
     */
    @Suppress("MagicNumber")
    private fun excludeOutdoorPath(
        path: PathDto,
    ): PathDto {
        var isOutdoor = false
        var isIndoor = false
        val points = mutableListOf<IndoorLatLng>()
        var interval = 0
        // An instruction with neither venue nor building is outdoor. interval counts outdoor
        // instructions since the last indoor one and is reset to 1 when an indoor run ends.
        for (ins in path.instructions) {
            if (ins.venueId.isNullOrEmpty() && ins.buildingId.isNullOrEmpty()) {
                if (isIndoor) {
                    interval = 1
                    isIndoor = false
                } else {
                    interval++
                }
            } else {
                // For an indoor instruction, its head point is kept and its interval is moved back
                // by interval: head 10 with interval 2 gives [8, 9] and the points at 8 and 9.
                val head = ins.interval.first()
                if (head in path.indoorPoints.indices) {
                    points.add(path.indoorPoints[head])
                    ins.interval = arrayOf(head - interval, head - interval + 1)
                    ins.indoorPoints = listOf(
                        path.indoorPoints[head - interval],
                        path.indoorPoints[head - interval + 1]
                    )
                }
                isIndoor = true
            }
        }
        // After a point equals the last kept point in lat, lon and floorId, every later point that
        // differs is appended; equal points are skipped.
        for (p in path.indoorPoints) {
            if (points.isNotEmpty()) {
                val lastP = points.last()
                if (p.lat == lastP.lat && p.lon == lastP.lon && p.floorId == lastP.floorId) {
                    isOutdoor = true
                } else if (isOutdoor) {
                    points.add(p)
                }
            }
        }
        // Only instructions with both ids null are dropped, so ids that are empty strings keep
        // their instruction here even though the loop above counted them as outdoor.
        path.instructions = path.instructions.filter { it.venueId != null || it.buildingId != null }
        path.indoorPoints = points
        return path
    }

    /**
     * 跨建筑物路线：终点在建筑物内时截取到进入目的建筑物为止，起点在建筑物内时从起始建筑物的最后一段指引开始截取
     */
    private fun handleBuildingSituation(
        path: PathDto,
        fromBuilding: Boolean,
        startBuildingId: String?,
        toBuilding: Boolean,
        desBuildingId: String?,
    ): PathDto {
        // 截取到目的建筑物的第一段指引为止，并将最后一段指引作为终点
        if (toBuilding) {
            // The first point of the first instruction inside the destination building becomes the
            // end, and the instructions before that instruction are kept. If that point is at index
            // 5 and the instruction at index 2, points 0..5 and instructions 0..1 are kept.
            // Instruction 1's interval then collapses to one index and its sign is set to 4. A route
            // that starts in the destination building (instruction 0) is not cut.
            val newEndIns = path.instructions.firstOrNull { it.buildingId == desBuildingId }
            newEndIns?.let { newEnd ->
                val newEndPointIndex = path.indoorPoints.indexOf(newEnd.indoorPoints.firstOrNull())
                val newEndIndex = path.instructions.indexOf(newEnd)
                if (newEndPointIndex >= 0 && newEndIndex > 0) {
                    if (newEndPointIndex <= path.indoorPoints.lastIndex) {
                        // subList keeps index newEndPointIndex itself, so the first point inside
                        // the destination building is the new end.
                        path.indoorPoints = path.indoorPoints.subList(0, newEndPointIndex + 1)
                        path.instructions = path.instructions.subList(0, newEndIndex).toMutableList()
                            .apply {
                                // The new last instruction is removed and added back after its
                                // interval and sign are changed, so it stays at the end.
                                val last = removeAt(lastIndex)
                                last.interval =
                                    arrayOf(
                                        last.interval.first(),
                                        last.interval.first()
                                    )
                                last.sign = RoutePlannerViewModel.ARRIVE
                                add(last)
                            }
                    }
                }
            }
        }

        // 从起始建筑物内的最后一段指引开始截取
        if (fromBuilding) {
            // The last instruction inside the start building sets the cut. With its first point at
            // index 3, points from index 4 on are kept, and the instructions from it on are kept.
            val newStartIns = path.instructions.lastOrNull { it.buildingId == startBuildingId }
            newStartIns?.let {
                val newStart = path.indoorPoints.indexOf(newStartIns.indoorPoints.firstOrNull())
                if (newStart >= 0) {
                    if (newStart <= path.indoorPoints.lastIndex) {
                        // If the start instruction's first point is the last index, the point list
                        // becomes empty while the instruction is kept.
                        path.indoorPoints = path.indoorPoints.subList(
                            newStart + 1,
                            path.indoorPoints.size
                        )
                        path.instructions = path.instructions.subList(
                            path.instructions.indexOf(newStartIns),
                            path.instructions.size
                        ).toMutableList()
                    }
                }
            }
        }

        return path
    }

    fun showOneMap() {
        // Main.immediate applies the update at once when already on the main thread and otherwise
        // dispatches it there.
        viewModelScope.launch(Dispatchers.Main.immediate) {
            if (isActive) {
                _uiState.update {
                    it.copy(showOneMap = true)
                }
            }
        }
    }

    fun dismissOneMap() {
        // Only the visibility flag changes; routes, start and destination stay in the state.
        viewModelScope.launch(Dispatchers.Main.immediate) {
            if (isActive) {
                _uiState.update {
                    it.copy(showOneMap = false)
                }
            }
        }
    }
}
