package com.bramerel.dropin.core.data.remote.model

/**
 * Where the label of a venue or building is placed.
 */
data class LabelCenter(
    val lat: Double,
    val lon: Double
)
