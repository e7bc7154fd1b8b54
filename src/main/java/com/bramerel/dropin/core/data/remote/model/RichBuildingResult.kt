package com.bramerel.dropin.core.data.remote.model

/**
 * Rich building result
 */
data class RichBuildingResult(
    val buildings: List<Building>,
    val total: Int
)
