package com.bramerel.map.mapxusmap.api.map.model.overlay

import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions

/**
 * A point annotation added to the map, identified by id.
 */
data class BramerelPointAnnotation(val id: Long, val options: BramerelPointAnnotationOptions)
