/*
 * Checks that a RichVenueResult parsed by Gson hands each venue's id and multilingual address down
 * to every building through getVenues, although the JSON carries both only on the venue.
 */
package com.bramerel.dropin.core.data.remote.model

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test

class RichVenueResultTest {
    @Test
    fun venuesHandTheirIdAndAddressToTheirBuildings() {
        val json = """{"total":1,"venues":[{"id":"v1","address":{"default":{"housenumber":"10","street":"Hollywood Rd"},
            "zh-Hant":{"housenumber":"10","street":"荷李活道"}},"buildings":[{"id":"b1"},{"id":"b2"}]}]}"""
        val venues = Gson().fromJson(json, RichVenueResult::class.java).getVenues()
        val buildings = venues.single().buildings
        assertEquals(listOf("v1", "v1"), buildings.map { it.venueId })
        // The JSON key "zh-Hant" is read into zhHant.
        assertEquals(listOf("荷李活道", "荷李活道"), buildings.map { it.address.zhHant?.street })
        assertEquals("Hollywood Rd", buildings.first().address.default.street)
    }
}
