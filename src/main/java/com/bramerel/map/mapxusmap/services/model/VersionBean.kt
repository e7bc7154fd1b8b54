/*
 * Holds a tile version number as an Int, defaulting to 0.
 */
package com.bramerel.map.mapxusmap.services.model

data class VersionBean(
    var tile: Int = 0,
)
