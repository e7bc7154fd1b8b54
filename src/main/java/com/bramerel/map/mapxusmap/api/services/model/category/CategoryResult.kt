/*
 * Wraps a list of category groups with a total, as a SearchResult subtype.
 */
package com.bramerel.map.mapxusmap.api.services.model.category

import com.bramerel.map.mapxusmap.api.services.model.SearchResult

data class CategoryResult(
    val categoryGroups: List<CategoryGroup>,
    val total: Int
) : SearchResult()
