package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.impl.DropInUISDKImpl

data class RouteNavigationRoute(val desPoint: DirectPoint, val currentVenueId: String)

/**
 * The route to desPoint.
 */
@Composable
internal fun RouteNavigationScreen(route: RouteNavigationRoute) {
    TitleBox(
        title = stringResource(R.string.route),
        subTitle = "${route.desPoint.name} · ${route.currentVenueId}",
        onClosePress = { DropInUISDKImpl.navigationEventListener?.onClose(null) }
    )
}
