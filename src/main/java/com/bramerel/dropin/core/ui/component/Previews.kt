/*
 * Supplies preview scaffolding that wraps caller content in the SDK theme, a background color
 * (white by default) and 10dp of padding, using a Box, Row or Column layout. A private preview
 * renders the theme with nothing inside it.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.core.ui.theme.BramerelDropInSDKTheme

/**
 * Wraps content in BramerelDropInSDKTheme so theme-dependent components render in previews; the Row
 * and Column versions differ only in layout scope.
 */
@Composable
fun PreviewBox(
    background: Color = Color.White,
    content: @Composable BoxScope.() -> Unit
) {
    BramerelDropInSDKTheme {
        // The background comes before the padding in the modifier chain, so the colored area
        // includes the 10dp inset around the content.
        Box(modifier = Modifier
            .background(background)
            .padding(10.dp)) {
            // Content runs with BoxScope as its receiver, so children can use Box-only modifiers
            // such as align.
            content()
        }
    }
}

@Composable
fun PreviewRow(
    background: Color = Color.White,
    content: @Composable RowScope.() -> Unit
) {
    BramerelDropInSDKTheme {
        Row(modifier = Modifier
            .background(background)
            .padding(10.dp)) {
            // The RowScope receiver lets children use weight to share the row's width.
            content()
        }
    }
}

@Composable
fun PreviewColumn(
    background: Color = Color.White,
    content: @Composable ColumnScope.() -> Unit
) {
    BramerelDropInSDKTheme {
        Column(modifier = Modifier
            .background(background)
            .padding(10.dp)) {
            // The ColumnScope receiver lets children use weight to share the column's height.
            content()
        }
    }
}

@Preview
@Composable
private fun PreviewComposeComponent() {
    // The theme's content block is empty, so this preview draws no component.
    BramerelDropInSDKTheme {

    }
}
