package com.bramerel.map.mapxusmap.api.map.model

/**
 * Options a map is created with.
 */
data class BramerelMapOptions(var isMaskNonSelectedSite: Boolean = false)
