/*
 * Immutable landing-page state holding the map's venue markers, the current venue, the nearby,
 * default and suggested venue lists, and the current region; every field defaults to empty or
 * null.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.beans.RegionElement
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo

data class LandingPageUIState(
    val venuesOnMap: List<VenueInfo> = emptyList(),
    val currentVenue: Venue? = null,
    val nearbyVenues: List<Venue> = emptyList(),
    val defaultVenues: List<Venue> = emptyList(),
    val suggestVenues: List<Venue> = emptyList(),
    val currentRegionElement: RegionElement? = null,
    val region: String = "",
)
