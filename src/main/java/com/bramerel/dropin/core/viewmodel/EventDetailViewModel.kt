/*
 * Loads one event for a detail screen and publishes it as a single EventDetailUIState through a
 * read-only StateFlow. getEventsByEventId drives the work: it fetches the event, starts a separate
 * POI fetch, works out the open status and public-holiday flag, picks a location, and then copies
 * the results into the state in one update. The POI fetch runs in its own coroutine and writes
 * only the pois field, so it can land before or after the main update. Loading is signalled
 * through sendLoading and sendNotLoading from the base class.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.R
import com.bramerel.dropin.api.constant.getFullEventPhotoUrl
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.repository.EventRepository
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.utils.getAddressWithLocale
import com.bramerel.dropin.core.utils.getDescriptionWithLocale
import com.bramerel.dropin.core.utils.getEventOpenStatus
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.inDateInterval
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Calendar

class EventDetailViewModel(
    app: Application,
    private val eventRepository: EventRepository,
    private val poiRepository: PoiRepository,
    private val venueRepository: VenueRepository,
) : BaseViewModel(app) {

    private val _state = MutableStateFlow(EventDetailUIState())
    val state: StateFlow<EventDetailUIState> = _state.asStateFlow()

    /**
     * A null event is never open, and a dateType of "ONGOING" is always open. Otherwise, when
     * timeType is "ONGOING", only the date range is checked against the current time; for any
     * other timeType both the dates and the daily times are checked.
     */
    private fun getOpenStatus(event: com.bramerel.dropin.core.data.remote.model.Event?): Boolean {
        if (event == null) {
            return false
        }
        if (event.dateType == "ONGOING") {
            return true
        }
        val calendar = Calendar.getInstance()
        return if (event.timeType == "ONGOING") {
            inDateInterval(event.startDate, event.endDate, calendar)
        } else {
            getEventOpenStatus(
                event.startDate,
                event.endDate,
                event.startTime,
                event.endTime,
                calendar,
            )
        }
    }

    /**
     * An empty id returns without launching anything, so no loading signal is sent.
     */
    fun getEventsByEventId(eventId: String, locationId: String?) {
        if (eventId.isEmpty()) return

        viewModelScope.launch {
            sendLoading()

            val result = eventRepository.getEventByEventId(eventId)
            val event = result.getOrNull()

            // This is started before the holiday check, so the POI request runs alongside it
            // instead of waiting for it.
            fetchPoiDatas(event)
            val isOpen = getOpenStatus(event)


            val isPublicHoliday = if (event != null) {
                // A failed check counts as no public holiday.
                venueRepository.checkVenueRegionPHState(
                    event.venueId,
                    getDateTime(),
                )
                    .getOrNull() ?: false
            } else false


            // Prefer the requested location, otherwise fall back to the first one
            val location = locationId?.let { id -> event?.locations?.firstOrNull { it.id == id } }
                ?: event?.locations?.firstOrNull()

            val eventData = event?.let {
                // Only non-outdoor locations pass their level as the floor. An OUTDOOR or missing
                // location gives a null floor, so toEventData leaves the address null.
                toEventData(it, if (location?.type != "OUTDOOR") location?.level else null)
            }
            val latLng = location?.let { Pair(it.lat, it.lon) }
            val levelId = location?.levelId
            // An event that is open now shows neither its date nor its time.
            val isShowDate = event?.dateType?.shouldDisplayDateOrTime(isOpen) ?: false
            val isShowTime = event?.timeType?.shouldDisplayDateOrTime(isOpen) ?: false

            // Skips both the state update and sendNotLoading if the scope was cancelled during the
            // fetches. A failed fetch reports its message.
            if (isActive) {
                _state.update {
                    it.copy(
                        event = eventData,
                        latlng = latLng,
                        floorInfo = levelId,
                        isOpen = isOpen,
                        isPH = isPublicHoliday,
                        isShowDate = isShowDate,
                        isShowTime = isShowTime,
                    )
                }

                sendNotLoading(result.exceptionOrNull()?.let { it.message ?: it.toString() })
            }
        }
    }

    /**
     * The value is shown only while the event is not open, and never when the type is "ONGOING". A
     * null or empty type is shown whenever the event is not open.
     */
    private fun String?.shouldDisplayDateOrTime(isOpen: Boolean) =
        if (!isNullOrEmpty()) {
            this != "ONGOING" && !isOpen
        } else {
            !isOpen
        }

    private fun fetchPoiDatas(event: com.bramerel.dropin.core.data.remote.model.Event?) {
        // Returns early when the event or its pois list is null. An empty list still launches a
        // fetch.
        val poiIds = event?.pois?.map { it.poiId }?.toTypedArray() ?: return

        viewModelScope.launch {
            // A failed fetch writes an empty list, which replaces any POIs already in the state.
            val poiDatas = poiRepository.getRichPoiByIds(poiIds).getOrNull() ?: emptyList()

            if (isActive) {
                _state.update { it.copy(pois = poiDatas) }
            }
        }
    }

    /**
     * In the dates, hyphens become slashes. Times keep their first five characters, because the
     * range 0..4 is inclusive, so "09:30:00" becomes "09:30". hasContact is true when any of
     * phone, email or socialInfo is non-null.
     */
    private fun toEventData(event: com.bramerel.dropin.core.data.remote.model.Event, floor: String?) =
        EventDetailUIState.EventData(
            id = event.id,
            title = event.getNameWithLocale(),
            address = floor?.let { event.getAddressWithLocale(it) },
            description = event.getDescriptionWithLocale(),
            date = getApplication<Application>().getString(
                R.string.opening_hours_range_template,
                event.startDate.replace("-", "/"),
                event.endDate.replace("-", "/"),
            ),
            time = getApplication<Application>().getString(
                R.string.opening_hours_range_template,
                event.startTime.substring(0..4),
                event.endTime.substring(0..4),
            ),
            zoneId = event.zoneId,
            photos = event.banners,
            videoUrl = getFullEventPhotoUrl(event.videos?.firstOrNull()?.url ?: ""),
            hasContact = event.phone != null || event.email != null || event.socialInfo != null,
            rawData = event,
        )
}
