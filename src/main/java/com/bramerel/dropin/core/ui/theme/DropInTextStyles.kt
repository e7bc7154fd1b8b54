/*
 * Builds Compose text styles at fixed sizes of 20, 15 and 13 sp, with the weight chosen per call;
 * each call returns a new TextStyle.
 */
package com.bramerel.dropin.core.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The text styles of the Drop-in UI, each in a [Weight].
 */
class DropInTextStyles {
    /**
     * Maps the two weights the UI uses onto Compose font weights.
     */
    enum class Weight(val fontWeight: FontWeight) { Regular(FontWeight.Normal), Bold(FontWeight.Bold) }

    fun title3(weight: Weight) = TextStyle(fontSize = 20.sp, fontWeight = weight.fontWeight)

    fun subHeadline(weight: Weight) = TextStyle(fontSize = 15.sp, fontWeight = weight.fontWeight)

    fun footnote(weight: Weight) = TextStyle(fontSize = 13.sp, fontWeight = weight.fontWeight)
}
