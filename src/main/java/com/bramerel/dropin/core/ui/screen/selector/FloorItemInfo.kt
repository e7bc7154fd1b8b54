package com.bramerel.dropin.core.ui.screen.selector

/**
 * A floor in the floor selector.
 */
class FloorItemInfo
