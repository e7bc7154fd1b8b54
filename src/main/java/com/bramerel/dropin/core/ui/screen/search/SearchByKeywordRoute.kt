package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.SearchResult
import com.bramerel.dropin.core.ui.component.CategoryChips
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.impl.DropInUISDKImpl

data class SearchByKeywordRoute(val venueId: String)

/**
 * The search by keyword page; the config's searchCategories are offered as category results.
 */
@Composable
internal fun SearchByKeywordScreen(route: SearchByKeywordRoute) {
    val config = LocalDropInContext.current.config
    Column {
        TitleBox(
            title = stringResource(R.string.search),
            subTitle = route.venueId,
            onClosePress = { DropInUISDKImpl.searchByKeywordEventListener?.onClose(route.venueId) }
        )
        CategoryChips(config.searchCategories) {
            DropInUISDKImpl.searchByKeywordEventListener?.onResultClick(SearchResult.CategoryResult(route.venueId, null, it to it))
        }
    }
}
