/*
 * Models the kinds of result a universal search can return: points of interest, venues, events and
 * category groups. Each subclass passes its own id and optional source object up to the base, so
 * callers can read id and rawData from any result or match on the subclass for typed fields.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Address
import com.bramerel.dropin.core.data.remote.model.CategoryGroup
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.StringWithLocale
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo

/**
 * rawData is typed Any?, so reading the source object with its type needs a cast or the subclass's
 * data field.
 */
sealed class UniversalSearchMultiData(val id: String, val rawData: Any?) {
    /**
     * openStatus is the only mutable field and defaults to false, though it also accepts null.
     */
    data class PoiItem(
        val poiId: String,
        val name: StringWithLocale,
        val floor: String?,
        val venueName: StringWithLocale?,
        val venueId: String?,
        var openStatus: Boolean? = false,
        val defaultCategory: String,
        val data: PoiInfo?
    ) :
        UniversalSearchMultiData(poiId, data)

    data class VenueItem(
        val venueId: String,
        val name: StringWithLocale,
        val address: Address?,
        val region: String?,
        val country: String?,
        val data: VenueInfo?
    ) :
        UniversalSearchMultiData(venueId, data)

    data class EventItem(
        val eventId: String,
        val name: StringWithLocale,
        val imageUrl: String?,
        val locationId: String?,
        val data: Event?
    ) :
        UniversalSearchMultiData(eventId, data)

    /**
     * venueName here is a plain String, not a StringWithLocale as in PoiItem.
     */
    data class CategoryItem(
        val categoryId: String,
        val name: StringWithLocale,
        val category: String,
        val venueId: String,
        val venueName: String?,
        val data: CategoryGroup?
    ) :
        UniversalSearchMultiData(categoryId, data)
}
