package com.bramerel.dropin.core.ui.screen.building

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.impl.DropInUISDKImpl

/**
 * moveCamera is false when the building was tapped on the map, which already shows it.
 */
data class BuildingDetailRoute(val buildingId: String, val moveCamera: Boolean = true)

/**
 * The building page. onClose gets the building once its data is loaded.
 */
@Composable
internal fun BuildingDetailScreen(route: BuildingDetailRoute) {
    TitleBox(
        title = stringResource(R.string.details),
        subTitle = route.buildingId,
        onClosePress = { DropInUISDKImpl.buildingEventListener?.onClose(null) }
    )
}
