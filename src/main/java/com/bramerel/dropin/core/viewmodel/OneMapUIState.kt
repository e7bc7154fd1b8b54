/*
 * State of the OneMap page: start and destination, whether gates are excluded, whether the page
 * shows, and the planned routes.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import kotlin.time.Duration

/**
 * The OneMap route: showRoutes is null until planned and empty when planning found no route.
 */
data class OneMapUIState(
    val excludeGate: Boolean = false,
    val desPoint: DirectPoint? = null,
    val startPoint: DirectPoint? = null,
    val showRoutes: List<Routes>? = null,
    val showOneMap: Boolean = false,
) {
    /**
     * One planned route with its path, selection text, duration and distance.
     */
    data class Routes(
        val path: PathDto,
        val selectInfo: String?,
        val duration: Duration,
        val distance: Double,
    )
}
