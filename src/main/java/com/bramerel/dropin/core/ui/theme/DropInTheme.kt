/*
 * Turns the config's colours and corner radii into Compose colours and shapes and passes them,
 * together with the config's text styles, down the composition. BramerelDropInSDKTheme builds one
 * DropInThemeValues per config and provides it through a static composition local. DropInTheme's
 * getters read that local, so they return the values of the nearest enclosing theme call, or those
 * of a default DIConfig when there is none.
 */
package com.bramerel.dropin.core.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.impl.DropInUISDKImpl

/**
 * The colours of [DropInColors] as Compose colours.
 */
class DropInThemeColors(colors: DropInColors) {
    /**
     * Each colour is converted once, when the theme values are built, not on every read.
     */
    val titleTextColor = Color(colors.titleTextColor)
    val subTitleTextColor = Color(colors.subTitleTextColor)
    val commonTextColor = Color(colors.commonTextColor)
    val floorSelectorCurrentColor = Color(colors.floorSelectorCurrentColor)
    val floorSelectorCurrentTextColor = Color(colors.floorSelectorCurrentTextColor)
    val badgeColor = Color(colors.badgeColor)
    val chipColor = Color(colors.chipColor)
    val chipTextColor = Color(colors.chipTextColor)
    val bottomSheetBgColor = Color(colors.bottomSheetBgColor)
    val dividerColor = Color(colors.dividerColor)
    val successColor = Color(colors.successColor)
    val errorColor = Color(colors.errorColor)
}

/**
 * The corner radii of [DropInShapes] as Compose shapes.
 */
class DropInThemeShapes(shapes: DropInShapes) {
    val imageShape = RoundedCornerShape(shapes.imageCornerRadius.dp)
    val buttonShape = RoundedCornerShape(shapes.buttonCornerRadius.dp)
    /**
     * Only the top corners are rounded, so the sheet's bottom edge stays square.
     */
    val bottomSheetShape = RoundedCornerShape(topStart = shapes.bottomSheetCornerRadius.dp, topEnd = shapes.bottomSheetCornerRadius.dp)
}

private class DropInThemeValues(config: DIConfig) {
    val colors = DropInThemeColors(config.colors)
    val shapes = DropInThemeShapes(config.shapes)
    val textStyles = config.textStyles
}

/**
 * A static local: providing different values recomposes the whole provided subtree instead of
 * tracking individual reads.
 */
private val LocalDropInTheme = staticCompositionLocalOf { DropInThemeValues(DIConfig()) }

/**
 * The colours, shapes and text styles of the nearest [BramerelDropInSDKTheme].
 */
object DropInTheme {
    val colors: DropInThemeColors
        @Composable @ReadOnlyComposable get() = LocalDropInTheme.current.colors

    val shapes: DropInThemeShapes
        @Composable @ReadOnlyComposable get() = LocalDropInTheme.current.shapes

    val textStyles: DropInTextStyles
        @Composable @ReadOnlyComposable get() = LocalDropInTheme.current.textStyles
}

/**
 * Gives content the colours, shapes and text styles of config; by default those of the config
 * the SDK was started with.
 */
@Composable
fun BramerelDropInSDKTheme(config: DIConfig = DropInUISDKImpl.config, content: @Composable () -> Unit) {
    // Keyed by config, so the colour and shape objects are rebuilt only when a different config is
    // passed.
    val values = remember(config) { DropInThemeValues(config) }
    CompositionLocalProvider(LocalDropInTheme provides values, content = content)
}
