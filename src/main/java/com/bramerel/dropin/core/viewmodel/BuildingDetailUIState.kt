/*
 * Holds an immutable snapshot of a building detail screen: the building (null until loaded), empty
 * category and shop lists, and isPHToday, which defaults to false.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.beans.CategoryInfo
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Poi

data class BuildingDetailUIState(
    val buildingInfo: Building? = null,
    val categories: List<CategoryInfo> = listOf(),
    val shops: List<Poi> = listOf(),
    val isPHToday: Boolean = false
)
