/*
 * Pairs category groups with an integer total; neither field has a default.
 */
package com.bramerel.map.mapxusmap.services.model

import com.bramerel.map.mapxusmap.api.services.model.category.CategoryGroup

data class CategoryDataResult(
    val categoryGroups: List<CategoryGroup>,
    val total: Int
)
