/*
 * Small composables that the search screens share, so their rows and fields look alike.
 * SearchField is controlled: it shows value and hands every edit to onValueChange, so the caller
 * must store the text and pass it back in. ResultRow wraps TitleBox in a clickable box, and
 * TextAction is clickable text; both are announced as buttons for accessibility.
 */
package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme

/**
 * The parts that the search pages share: the text field, section titles, result rows and the
 * buttons that show more.
 */
@Composable
internal fun SearchField(value: String, placeholder: String, onValueChange: (String) -> Unit) {
    // singleLine keeps the field to one line, so a keyword cannot contain line breaks.
    TextField(
        value = value,
        onValueChange = onValueChange,
        placeholder = { Text(placeholder) },
        singleLine = true,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = mainHorizontalPadding, vertical = 4.dp)
    )
}

/**
 * A result: its name, where it is, its open state and distance when known.
 */
@Composable
internal fun ResultRow(title: String, subTitle: String?, isOpen: Boolean? = null, distance: Int? = null, onClick: () -> Unit) {
    // The whole row is the touch target, not just its text.
    Box(Modifier.clickable(role = Role.Button, onClick = onClick)) {
        // isOpen and distance default to null and are passed straight to TitleBox.
        TitleBox(title = title, subTitle = subTitle, isOpen = isOpen, distance = distance, bottomMargin = 8.dp)
    }
}

/**
 * A text button, such as "see more" under a section.
 */
@Composable
internal fun TextAction(text: String, onClick: () -> Unit) {
    // The padding comes after clickable in the chain, so the padded area is part of the touch
    // target.
    Text(
        text = text,
        color = DropInTheme.colors.commonTextColor,
        style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Bold),
        modifier = Modifier
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = mainHorizontalPadding, vertical = 8.dp)
    )
}
