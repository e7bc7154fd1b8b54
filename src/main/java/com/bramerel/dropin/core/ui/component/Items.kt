/*
 * Shared building blocks for the sheet's pages: a section heading, a list row and a row of action
 * buttons. All of them are inset by mainHorizontalPadding, so their text lines up down the page.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme

/** The heading of a part of a page. */
@Composable
fun SectionTitle(text: String) {
    // Extra top padding sets each heading off from the content above it.
    Text(
        text = text,
        color = DropInTheme.colors.titleTextColor,
        style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Bold),
        modifier = Modifier.padding(start = mainHorizontalPadding, end = mainHorizontalPadding, top = 12.dp, bottom = 4.dp)
    )
}

/**
 * An entry of a list: its name, a second line and its open state when given; it can be tapped when
 * onClick is given.
 */
@Composable
fun ItemRow(title: String, subTitle: String? = null, isOpen: Boolean? = null, onClick: (() -> Unit)? = null) {
    // Full width, with clickable before the padding, so the whole row including its padding is the
    // tap target; a row without onClick gets no ripple or Button role.
    Column(
        Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier)
            .padding(horizontal = mainHorizontalPadding, vertical = 6.dp)
    ) {
        // A long title stops at two lines and ends with an ellipsis.
        Text(
            text = title,
            color = DropInTheme.colors.commonTextColor,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
        )
        // When there is no subtitle, its line is left out entirely rather than shown empty.
        subTitle?.let {
            Text(text = it, color = DropInTheme.colors.subTitleTextColor, style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular))
        }
        // Distance is always null here, so only the open state can show.
        OpenAndDistanceRow(isOpen = isOpen, distance = null)
    }
}

/** The actions of a page (a label each) as buttons in a row that scrolls. */
@Composable
fun ActionButtons(actions: List<Pair<String, () -> Unit>>) {
    // Scrolls sideways when the buttons are wider than the sheet.
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = mainHorizontalPadding, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each pair is (label, action), and the buttons appear in list order, each padded inside
        // its tap area.
        actions.forEach { (label, action) ->
            Text(
                text = label,
                color = DropInTheme.colors.floorSelectorCurrentTextColor,
                style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Bold),
                modifier = Modifier
                    .clip(DropInTheme.shapes.buttonShape)
                    .background(DropInTheme.colors.floorSelectorCurrentColor)
                    .clickable(role = Role.Button, onClick = action)
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            )
        }
    }
}
