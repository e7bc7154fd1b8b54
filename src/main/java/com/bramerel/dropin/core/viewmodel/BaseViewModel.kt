/*
 * Serves as a shared base for Android view models: it keeps a single UI event state (loading flag
 * plus pending error message) behind a read-only StateFlow and wraps system helpers fetched from
 * Koin's global container. Subclasses call sendLoading, then sendNotLoading with an optional
 * error. The UI observes event and calls errorMessageShown once it has shown an error, so the
 * error is not shown again. mapController stays null until setTheMapController is called, so
 * subclasses must allow for that.
 */
package com.bramerel.dropin.core.viewmodel

import android.Manifest
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.os.ManifestResolver
import com.bramerel.dropin.os.SystemMonitor
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import org.koin.core.context.GlobalContext

abstract class BaseViewModel(application: Application) : AndroidViewModel(application){

    /**
     * Resolved when the object is built, so Koin must already be started before any subclass is
     * created.
     */
    private val systemMonitor: SystemMonitor = GlobalContext.get().get()

    private val manifestResolver: ManifestResolver = GlobalContext.get().get()

    protected var mapController : IMapController? = null

    /**
     * Sets the map controller used by this view model.
     */
    fun setTheMapController(iMapController: IMapController) {
        mapController = iMapController
    }

    data class Event(val isLoading: Boolean = false,
                     val errorMessage: String? = null)

    private val _event = MutableStateFlow(Event())
    val event: StateFlow<Event>
        get() = _event

    fun errorMessageShown() {
        _event.update {
            it.copy(errorMessage = null)
        }
    }

    protected fun sendLoading() {
        _event.update {
            it.copy(isLoading = true)
        }
    }

    /**
     * Runs two separate updates, so observers can briefly see loading cleared while the old error
     * is still set.
     */
    protected fun sendNotLoading(errorMessage: String? = null) {
        _event.update {
            it.copy(isLoading = false)
        }
        errorMessage?.let { sendError(it) }
    }

    protected fun sendError(errorMessage: String) {
        _event.update {
            it.copy(errorMessage = errorMessage)
        }
    }

    protected fun getString(id: Int): String {
        return getApplication<Application>().getString(id)
    }

    protected fun getDateTime(): String{
        // Taken from Koin on each call, so tests can supply a fixed Calendar; the pattern gives a
        // zero-padded year-month-day string.
        val calendar: Calendar = GlobalContext.get().get()
        return SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
    }

    internal fun isWifiEnable(): Boolean{
        return systemMonitor.isWifiEnabled()
    }

    /**
     * True only when both fine and coarse location are granted.
     */
    internal fun grantedLocationPermission(): Boolean{
        return manifestResolver.checkPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                .and(manifestResolver.checkPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    internal fun updateUsesPermissionAccessState(perm: String, granted: Boolean) {
        manifestResolver.updateUsesPermissionAccessState(perm, granted)
    }
}
