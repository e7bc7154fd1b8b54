/*
 * Shorthand setters for a View's visibility: gone, invisible, visible.
 */
package com.bramerel.dropin.core.ui.util

import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.visible() {
    visibility = View.VISIBLE
}
