package com.bramerel.dropin.core.ui.screen.venue

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.bramerel.dropin.core.ui.component.CategoryChips
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.impl.DropInUISDKImpl

data class VenueDetailRoute(val venueId: String)

/**
 * The venue page: its name (the config's venueName where the venue's own is not known) and its
 * featured categories.
 */
@Composable
internal fun VenueDetailScreen(route: VenueDetailRoute) {
    val config = LocalDropInContext.current.config
    Column {
        TitleBox(
            title = config.venueName?.nameWithLocale ?: route.venueId,
            subTitle = route.venueId,
            onClosePress = { DropInUISDKImpl.venueEventListener?.onClose(null) }
        )
        CategoryChips(config.featuredCategories) {
            DropInUISDKImpl.venueEventListener?.onSearchByCategory(route.venueId, it to it)
        }
    }
}
