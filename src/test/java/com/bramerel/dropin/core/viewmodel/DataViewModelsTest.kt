package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.koin
import com.bramerel.dropin.startDropIn
import com.bramerel.positioning.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en")
class DataViewModelsTest {

    @Before
    fun start() = startDropIn()

    @After
    fun stop() = stopKoin()

    @Test
    fun eventDetailFillsTheEventItsLocationPoisAndFlags() {
        val vm = koin<EventDetailViewModel>()
        vm.getEventsByEventId("taiKwun_e01", null)
        await("event") { vm.state.value.event != null && vm.state.value.pois.isNotEmpty() && !vm.event.value.isLoading }
        val state = vm.state.value
        assertEquals("Heritage Night Walk", state.event!!.title)
        assertEquals("G, Tai Kwun", state.event!!.address)
        assertEquals(22.2813 to 114.1586, state.latlng)
        assertEquals("taiKwun_b01_G", state.floorInfo)
        assertEquals(listOf("taiKwun_p03", "taiKwun_p04"), state.pois.map { it.poiId })
        assertEquals(true, state.isOpen)
        assertTrue(state.isPH)
        assertFalse(state.isShowDate)
    }
}
