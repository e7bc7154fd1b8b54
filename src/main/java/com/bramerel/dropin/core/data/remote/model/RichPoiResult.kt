package com.bramerel.dropin.core.data.remote.model

/**
 * Rich poi result
 */
data class RichPoiResult(
    val pois: List<Poi>,
    val total: Int
)
