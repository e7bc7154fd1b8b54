package com.bramerel.dropin.core.ui.screen.poi

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.impl.DropInUISDKImpl

data class PoiDetailRoute(val poiId: String)

/**
 * The POI page. onClose gets the POI once its data is loaded.
 */
@Composable
internal fun PoiDetailScreen(route: PoiDetailRoute) {
    TitleBox(
        title = stringResource(R.string.details),
        subTitle = route.poiId,
        onClosePress = { DropInUISDKImpl.poiEventListener?.onClose(null) }
    )
}
