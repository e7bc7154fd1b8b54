/*
 * Holds the labels and colours for an open and a closed place. createCommonBusinessState fills
 * them from string resources and the theme, so it can only be called in composition.
 */
package com.bramerel.dropin.core.ui.palette

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.theme.DropInTheme

/**
 * How an open or closed place is labelled and coloured.
 */
class BusinessState(val openName: String, val closeName: String, val openColor: Color, val closeColor: Color)

@Composable
fun createCommonBusinessState() = BusinessState(
    stringResource(R.string.open),
    stringResource(R.string.close),
    DropInTheme.colors.successColor,
    DropInTheme.colors.errorColor
)
