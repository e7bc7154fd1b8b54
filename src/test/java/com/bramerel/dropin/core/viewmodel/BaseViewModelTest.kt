/*
 * Exercises BaseViewModel through a small subclass that exposes its protected loading, error and
 * date helpers. A Koin context is started when the test instance is built; it supplies the system
 * monitor, the manifest resolver and a calendar fixed to one day. Koin is stopped after each test
 * so the next instance can start its own. The tests check the event state and the location and
 * wifi queries against Robolectric's shadows.
 */
package com.bramerel.dropin.core.viewmodel

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import com.bramerel.dropin.os.ManifestResolver
import com.bramerel.dropin.os.SystemMonitor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BaseViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private class Probe(app: Application) : BaseViewModel(app) {
        // Sends loading and then, at once, not-loading with the given error, so the last event
        // carries that error.
        fun load(error: String?) = sendLoading().also { sendNotLoading(error) }
        fun loading() = sendLoading()
        fun date() = getDateTime()
    }

    /**
     * Koin must be started before Probe is built, hence the let. JUnit creates a new test instance
     * for each test, and stopKoin after each one keeps Koin from being started twice.
     */
    private val vm: Probe = startKoin {
        modules(module {
            single { SystemMonitor(app) }
            single { ManifestResolver(app) }
            // factory gives a new Calendar for every request, each set to the same year, month and
            // day while keeping the current time of day.
            factory { Calendar.getInstance().apply { set(2024, Calendar.MAY, 6) } }
        })
    }.let { Probe(app) }

    @After
    fun stop() = stopKoin()

    @Test
    fun loadingAndErrorEvents() {
        vm.loading()
        assertEquals(BaseViewModel.Event(isLoading = true), vm.event.value)
        vm.load("boom")
        assertEquals(BaseViewModel.Event(isLoading = false, errorMessage = "boom"), vm.event.value)
        vm.loading()
        // Clearing the shown error keeps the loading flag, so only the error message is reset.
        vm.errorMessageShown()
        assertEquals(BaseViewModel.Event(isLoading = true), vm.event.value)
        // The date is formatted from the injected calendar, so it matches the day set in the
        // module.
        assertEquals("2024-05-06", vm.date())
    }

    @Test
    fun locationNeedsBothPermissionsAndWifiFollowsTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Fine location alone is not enough. The coarse grant is then recorded through the view
        // model's own update, not through the shadow.
        assertFalse(vm.grantedLocationPermission())
        vm.updateUsesPermissionAccessState(Manifest.permission.ACCESS_COARSE_LOCATION, true)
        assertTrue(vm.grantedLocationPermission())

        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifi.isWifiEnabled = false
        assertFalse(vm.isWifiEnable())
        wifi.isWifiEnabled = true
        assertTrue(vm.isWifiEnable())
    }
}
