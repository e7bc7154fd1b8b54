package com.bramerel.dropin.core.ui.theme

/**
 * Corner radii of the Drop-in UI, in dp.
 */
class DropInShapes(
    val imageCornerRadius: Int = 8,
    val buttonCornerRadius: Int = 8,
    val cardCornerRadius: Int = 8,
    val bottomSheetCornerRadius: Int = 16,
)
