package com.bramerel.dropin.core.beans

/**
 * A building as the building listener receives it; displayName is its address text.
 */
data class BuildingInfo(
    val id: String,
    val venueId: String,
    val name: String,
    val displayName: String,
)
