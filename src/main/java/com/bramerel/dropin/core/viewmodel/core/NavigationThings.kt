package com.bramerel.dropin.core.viewmodel.core

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.beans.DirectPoint

/**
 * What a route request started with: the config of the view and its two ends. Compared by value,
 * so a screen keyed on it runs again only when one of them changes.
 */
data class NavigationThings(
    val config: DIConfig,
    val startPoint: DirectPoint?,
    val desPoint: DirectPoint?,
)
