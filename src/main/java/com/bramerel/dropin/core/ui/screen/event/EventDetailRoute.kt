package com.bramerel.dropin.core.ui.screen.event

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.route.LocalDropInContext

/**
 * locationId picks one of the event's locations; null for its first.
 */
data class EventDetailRoute(val eventId: String, val locationId: String? = null)

/**
 * The event page; it has no listener, so closing it goes back.
 */
@Composable
internal fun EventDetailScreen(route: EventDetailRoute) {
    val naviController = LocalDropInContext.current.naviController
    TitleBox(
        title = stringResource(R.string.title_about_event),
        subTitle = route.eventId,
        onClosePress = { naviController.navigateUp() }
    )
}
