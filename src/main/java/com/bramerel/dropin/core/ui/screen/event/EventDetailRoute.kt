/*
 * Shows an event's page, loading it by id and location through EventDetailViewModel and moving the
 * map to the floor it reports. Two flows drive it: state holds the event, its open state and what
 * to show, and event holds whether a load is running. The load-failed text needs both, so it
 * appears only after a load has ended without an event. Closing pops the navigation stack.
 */
package com.bramerel.dropin.core.ui.screen.event

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.component.SectionTitle
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.viewmodel.EventDetailViewModel
import org.koin.androidx.compose.koinViewModel

/**
 * locationId picks one of the event's locations; null for its first.
 */
data class EventDetailRoute(val eventId: String, val locationId: String? = null)

/**
 * The event page: its title, floor, open state, dates and times when it is not open, description and
 * places; the map shows the floor of its location. It has no listener, so closing it goes back.
 */
@Composable
internal fun EventDetailScreen(route: EventDetailRoute) {
    val dropInContext = LocalDropInContext.current
    val naviController = dropInContext.naviController
    /**
     * Keyed by route, so each event and location pair gets its own view model.
     */
    val viewModel: EventDetailViewModel = koinViewModel(key = route.toString())
    val state by viewModel.state.collectAsState()
    val loading by viewModel.event.collectAsState()
    /**
     * Loads again only when the route changes.
     */
    LaunchedEffect(route) { viewModel.getEventsByEventId(route.eventId, route.locationId) }
    /**
     * Runs each time the loaded floor changes, so the map follows the floor of the location that
     * locationId picked; a null floor selects nothing.
     */
    LaunchedEffect(state.floorInfo) { state.floorInfo?.let { dropInContext.map.selectFloorById(it) } }
    val event = state.event
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // The open badge waits for the event: isOpen is passed as null until the event has loaded.
        TitleBox(
            title = event?.title ?: stringResource(R.string.title_about_event),
            subTitle = event?.address,
            isOpen = state.isOpen.takeIf { event != null },
            onClosePress = { naviController.navigateUp() }
        )
        if (event != null) {
            // Date and time rows are shown only when the state asks for them; the description and
            // places always follow.
            if (state.isShowDate) EventText(event.date)
            if (state.isShowTime) EventText(event.time)
            EventText(event.description)
            state.pois.forEach { EventText(it.getNameWithLocale()) }
        } else if (state.isOpen != null && !loading.isLoading) {
            // loaded, and no such event
            SectionTitle(stringResource(R.string.load_failed))
        }
    }
}

/**
 * One text row in the page's footnote style and padding.
 */
@Composable
private fun EventText(text: String) {
    Text(
        text,
        color = DropInTheme.colors.commonTextColor,
        style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular),
        modifier = Modifier.padding(horizontal = mainHorizontalPadding, vertical = 4.dp)
    )
}
