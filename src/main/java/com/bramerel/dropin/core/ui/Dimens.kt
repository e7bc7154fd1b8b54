package com.bramerel.dropin.core.ui

import androidx.compose.ui.unit.dp

/** The space at the left and right of the bottom sheet's content. */
val mainHorizontalPadding = 16.dp

/** The side of a floor selector button. */
val floorSelectorSize = 40.dp
