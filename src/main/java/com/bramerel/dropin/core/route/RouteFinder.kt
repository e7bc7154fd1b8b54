/*
 * Holds the state of one route request at a time. requestRoutePath records the end points, resets
 * the retry flag and stores the query before sending it, so the building getters and the retry
 * always refer to the latest request. requestRoutePathByPositioning only takes the start from
 * NavigationThings, and its own failure reaches the same single listener as the planner's results.
 */
package com.bramerel.dropin.core.route

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.viewmodel.core.NavigationThings
import com.bramerel.map.mapxusmap.api.services.RoutePlanning
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningParam
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult

/**
 * Plans routes between drop-in points with the map's [RoutePlanning]; every result goes to
 * [listener]. The last query is kept as a backup until [clearBackup]: when [retryEnabled], a failed
 * query may be sent once more with [executeLastRoutePlaningQueryRequest].
 */
class RouteFinder(
    private val retryEnabled: Boolean,
    private val listener: RoutePlanning.RoutePlanningResultListener,
) {
    /**
     * One planner for each finder; every route call, first try or retry, reports to the same
     * listener.
     */
    private val routePlanning = RoutePlanning.newInstance().apply { setRoutePlanningListener(listener) }
    private var lastQuery: RoutePlanningParam? = null
    /**
     * Set by a retry, so a query is retried at most once; a new request or clearBackup resets it.
     */
    private var retried = false
    /**
     * start and des outlive clearBackup, so the building getters still answer after the backup is
     * gone.
     */
    private var start: DirectPoint? = null
    private var des: DirectPoint? = null

    fun requestRoutePath(
        start: DirectPoint,
        des: DirectPoint,
        waypoints: List<DirectPoint>,
        mode: DIConfig.NavigationMode,
    ) {
        this.start = start
        this.des = des
        // A new request gets its own fresh retry.
        retried = false
        val query = RoutePlanningParam(start.toRoutePoint(), des.toRoutePoint(), waypoints.map { it.toRoutePoint() }, mode.vehicle())
        // Stored before sending, so a failure reported by the planner can be retried with this
        // exact query.
        lastQuery = query
        routePlanning.route(query)
    }

    /**
     * From the user's position, the start point of [navigationThings]; without one the listener
     * gets a failed result.
     */
    fun requestRoutePathByPositioning(
        des: DirectPoint,
        waypoints: List<DirectPoint>,
        mode: DIConfig.NavigationMode,
        mapController: IMapController,
        navigationThings: NavigationThings,
    ) {
        val start = navigationThings.startPoint
        // Without a start point nothing is planned, and start, des and lastQuery keep their
        // earlier values.
        if (start == null) {
            // The failure goes through the same listener as real results, so the caller handles
            // both in one place, telling them apart by status NO_POSITION.
            listener.onGetRoutePlanningResult(RoutePlanningResult().apply {
                status = NO_POSITION
                error = "no current position"
            })
            return
        }
        requestRoutePath(start, des, waypoints, mode)
    }

    /**
     * Example: with retryEnabled, it is true after requestRoutePath, false after one
     * executeLastRoutePlaningQueryRequest, and false after clearBackup.
     */
    fun allowRetryRouteQuery(): Boolean = retryEnabled && lastQuery != null && !retried

    fun executeLastRoutePlaningQueryRequest() {
        // Does nothing when there is no stored query.
        val query = lastQuery ?: return
        // Marked before the query is sent, so allowRetryRouteQuery is already false when the
        // result arrives.
        retried = true
        routePlanning.route(query)
    }

    fun clearBackup() {
        // Only the stored query is dropped; start and des remain.
        lastQuery = null
        retried = false
    }

    /**
     * A point counts as in a building when it has a buildingId; the result is also false before
     * any request.
     */
    fun isFromBuilding(): Boolean = start?.buildingId != null

    fun getStartBuildingId(): String? = start?.buildingId

    fun isToBuilding(): Boolean = des?.buildingId != null

    fun getDesBuildingId(): String? = des?.buildingId

    /**
     * The vehicle of the last query ("foot", "escalator", ...).
     */
    fun getSelectInfo(): String? = lastQuery?.vehicle

    /**
     * Longitude goes first, then latitude, then the level.
     */
    private fun DirectPoint.toRoutePoint() = RoutePlanningPoint(coordinate.lon, coordinate.lat, levelId)

    /**
     * Public transport is planned as walking: both it and FOOT map to "foot".
     */
    private fun DIConfig.NavigationMode.vehicle() = when (mode) {
        DIConfig.NavigationMode.Mode.LIFTONLY -> "liftonly"
        DIConfig.NavigationMode.Mode.WHEELCHAIR -> "wheelchair"
        DIConfig.NavigationMode.Mode.ESCALATOR -> "escalator"
        DIConfig.NavigationMode.Mode.FOOT, DIConfig.NavigationMode.Mode.PUBLIC_TRANSPORT -> "foot"
    }

    /**
     * Callers can compare a result's status with RouteFinder.NO_POSITION to tell a missing
     * position from a planner failure.
     */
    companion object {
        /** The status of a result when there is no position to start from. */
        const val NO_POSITION = -2
    }
}
