package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.component.CategoryChips
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.impl.DropInUISDKImpl

/**
 * A search in a venue or in a building; category is (category code, category name).
 */
data class SearchByCategoryRoute(
    val venueId: String? = null,
    val buildingId: String? = null,
    val category: Pair<String, String>,
)

/**
 * The search by category page; the config's selectableCategories switch the category searched.
 */
@Composable
internal fun SearchByCategoryScreen(route: SearchByCategoryRoute) {
    val config = LocalDropInContext.current.config
    var category by remember(route) { mutableStateOf(route.category) }
    Column {
        TitleBox(
            title = stringResource(R.string.category_results),
            subTitle = "${category.second} · ${route.buildingId ?: route.venueId}",
            onClosePress = { DropInUISDKImpl.searchByCategoryEventListener?.onClose(route.buildingId ?: route.venueId) }
        )
        CategoryChips(config.selectableCategories, selected = category.first) { category = it to it }
    }
}
