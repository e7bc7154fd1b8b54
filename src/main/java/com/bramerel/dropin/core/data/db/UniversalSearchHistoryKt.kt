/*
 * Turns stored search-history records back into the UniversalSearchMultiData item types for
 * events, categories, venues and POIs. Each converter copies the shared fields and uses
 * defaultStringWithLocale when name is null. When rawData is non-empty, it parses rawData into the
 * matching model class with the Gson instance looked up from the Koin global context. The JvmName
 * annotation fixes the Java-facing class name of these top-level functions.
 */
@file:JvmName("UniversalSearchHistoryKt")

package com.bramerel.dropin.core.data.db

import com.google.gson.Gson
import com.bramerel.dropin.core.data.remote.model.CategoryGroup
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.defaultStringWithLocale
import com.bramerel.dropin.core.utils.getString
import com.bramerel.dropin.core.viewmodel.UniversalSearchMultiData
import com.bramerel.map.mapxusmap.api.services.model.poi.PoiInfo
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo
import org.koin.core.context.GlobalContext

/**
 * rawData is read as an Event; an empty string gives a null payload, and malformed JSON makes Gson
 * throw.
 */
fun UniversalSearchHistory.toEventItem(): UniversalSearchMultiData.EventItem {
    return UniversalSearchMultiData.EventItem(
        id,
        name
            ?: defaultStringWithLocale,
        imageUrl,
        locationId,
        if (rawData.isNotEmpty()) GlobalContext.get().get<Gson>().fromJson(
            rawData,
            Event::class.java
        ) else null
    )
}

/**
 * Null category and venueId become empty strings. venueName is reduced to a plain string through
 * getString, while the POI converter passes the localized value through.
 */
fun UniversalSearchHistory.toCategoryItem(): UniversalSearchMultiData.CategoryItem {
    return UniversalSearchMultiData.CategoryItem(
        id,
        name
            ?: defaultStringWithLocale,
        category ?: "",
        venueId ?: "",
        venueName?.getString(),
        if (rawData.isNotEmpty()) GlobalContext.get().get<Gson>().fromJson(
            rawData,
            CategoryGroup::class.java
        ) else null
    )
}

/**
 * Address, region and country are passed through as they are, nulls included; rawData is read as
 * VenueInfo.
 */
fun UniversalSearchHistory.toVenueItem(): UniversalSearchMultiData.VenueItem {
    return UniversalSearchMultiData.VenueItem(
        id,
        name
            ?: defaultStringWithLocale,
        address,
        region,
        country,
        if (rawData.isNotEmpty()) GlobalContext.get().get<Gson>().fromJson(rawData, VenueInfo::class.java) else null
    )
}

/**
 * A null floor or venueId stays null, and a null category becomes an empty string.
 */
fun UniversalSearchHistory.toPoiItem(): UniversalSearchMultiData.PoiItem {
    // Koin must be started before this call when rawData is non-empty, because GlobalContext.get()
    // supplies the Gson instance.
    return UniversalSearchMultiData.PoiItem(
        id,
        name
            ?: defaultStringWithLocale,
        floor,
        venueName,
        venueId,
        defaultCategory = category ?: "",
        data = if (rawData.isNotEmpty()) GlobalContext.get().get<Gson>().fromJson(rawData, PoiInfo::class.java) else null
    )
}
