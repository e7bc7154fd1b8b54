/*
 * Holds one category group from a search: its category and feature type, the owning venue with
 * multilingual names, a multilingual title, parent identifiers and a count.
 */
package com.bramerel.map.mapxusmap.api.services.model.category

import com.bramerel.map.mapxusmap.api.common.MultilingualObject
import com.bramerel.map.mapxusmap.api.common.MultilingualObjectWithoutDefault

data class CategoryGroup(
    val category: String,
    val count: Int,
    val description: String?,
    val featureType: String,
    val id: String,
    val parents: List<String>,
    val title: MultilingualObjectWithoutDefault<String>,
    val venueId: String,
    val venueNames: MultilingualObject<String>
)
