/*
 * Holds venues and a total, defaulting to an empty list and zero.
 */
package com.bramerel.map.mapxusmap.services.model

import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo

data class VenueDataResult(
    var venues: List<VenueInfo> = listOf(),
    val total: Int = 0, //返回的listVenue个数
)
