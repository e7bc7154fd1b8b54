/*
 * Sends a route request through MapServiceApi and wraps the reply in a RoutePlanningResult for the
 * listener, which is read when the reply arrives on the main thread.
 */
package com.bramerel.map.mapxusmap.api.services

import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningParam
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningResult
import com.bramerel.map.mapxusmap.services.MapServiceApi
import com.bramerel.map.mapxusmap.services.enqueueOnMain

/**
 * Plans routes with the route planning server; results reach the listener on the main thread.
 */
class RoutePlanning private constructor() {

    private var listener: RoutePlanningResultListener? = null

    fun setRoutePlanningListener(listener: RoutePlanningResultListener?) {
        this.listener = listener
    }

    /**
     * A route from the start through the waypoints to the end: status 0 with the server's paths,
     * otherwise the error. The result carries the request's start and end.
     */
    fun route(param: RoutePlanningParam) {
        MapServiceApi.instance.route(param).enqueueOnMain { body, code, message ->
            val result = RoutePlanningResult()
            // Start and end are copied from the request before the reply is checked, so the
            // listener gets them on failure as well.
            result.fromPoint = param.fromPoint
            result.toPoint = param.toPoint
            // Any non-null body counts as success, and no server code is checked. enqueueOnMain
            // passes a body only for a successful HTTP response.
            if (body != null) {
                result.routeResponseDto = body
            } else {
                // code is the server's ErrorBody code, the HTTP status, or NO_ANSWER (-1) when no
                // response came.
                result.status = code
                result.error = message
            }
            listener?.onGetRoutePlanningResult(result)
        }
    }

    interface RoutePlanningResultListener {
        fun onGetRoutePlanningResult(result: RoutePlanningResult)
    }

    companion object {
        @JvmStatic
        fun newInstance() = RoutePlanning()
    }
}
