/*
 * Describes a region by id and Bounds, listing its recommended venues as strings.
 */
package com.bramerel.dropin.core.beans

data class RegionElement(
        val id: String,
        val bounds: Bounds,
        val recommendVenues: List<String>
)
