package com.bramerel.dropin.core.viewmodel.core

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.beans.DirectPoint

/**
 * What a navigation is made of: the config, and its start (the user's position when navigating by
 * positioning) and destination.
 */
data class NavigationThings(
    val config: DIConfig,
    val startPoint: DirectPoint?,
    val desPoint: DirectPoint?,
)
