/*
 * Turns category codes into a row of named chips that scrolls sideways. rememberCategoryName loads
 * the category tree for each repository and maps each code to its localized name. CategoryChips
 * uses that name both as the label and as the name it hands back on a click, so callers get the
 * same text the user saw.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.utils.getNamesWithLocale
import org.koin.compose.koinInject

/**
 * The name of a category code in the UI's language, from the category tree; a code that the tree
 * lacks (or before the tree has come) stays as it is.
 */
@Composable
fun rememberCategoryName(): (String) -> String {
    // The repository comes from Koin, so Koin must be started before this is composed.
    val poiRepository: PoiRepository = koinInject()
    // Starts as an empty map, so every code shows as itself until the tree loads; a failed load
    // leaves the map empty, and a change of repository loads again.
    val names by produceState(emptyMap<String, String>(), poiRepository) {
        value = poiRepository.getCategoryTree().getOrNull().orEmpty().getNamesWithLocale()
    }
    // Example: with names {"c1" to "Name1"}, "c1" gives "Name1" and "c2" stays "c2".
    return { names[it] ?: it }
}

/**
 * One chip per category code, showing its name, in a row that scrolls; the selected one is
 * marked. A click gives (code, name). Nothing is shown for null.
 */
@Composable
fun CategoryChips(categories: List<String>?, selected: String? = null, onClick: (Pair<String, String>) -> Unit) {
    // null draws nothing at all, while an empty list still draws an empty, padded row.
    categories ?: return
    val categoryName = rememberCategoryName()
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = mainHorizontalPadding, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        categories.forEach { category ->
            val isSelected = category == selected
            // The name computed here is the one shown and the one passed to onClick.
            val name = categoryName(category)
            // A selected chip borrows the floor selector's current colours; padding comes after
            // clickable, so the tap area covers the padding.
            Text(
                text = name,
                color = if (isSelected) DropInTheme.colors.floorSelectorCurrentTextColor else DropInTheme.colors.chipTextColor,
                style = DropInTheme.textStyles.footnote(if (isSelected) DropInTextStyles.Weight.Bold else DropInTextStyles.Weight.Regular),
                modifier = Modifier
                    .clip(DropInTheme.shapes.buttonShape)
                    .background(if (isSelected) DropInTheme.colors.floorSelectorCurrentColor else DropInTheme.colors.chipColor)
                    .clickable(role = Role.Button) { onClick(category to name) }
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            )
        }
    }
}
