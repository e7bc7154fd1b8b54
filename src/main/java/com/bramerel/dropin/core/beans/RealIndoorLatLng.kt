/*
 * Pairs an integer sign with an indoor position that may be absent.
 */
package com.bramerel.dropin.core.beans

import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng

data class RealIndoorLatLng(
    val sign: Int,
    val location: IndoorLatLng?,
)
