/*
 * A venue entry whose address and icon default to empty and whose open state is unknown.
 */
package com.bramerel.dropin.core.data.migrate

data class VenueItemData(
    override val name: String,
    override val id: String,
    override val address: String? = "",
    override val isOpen: Boolean? = null,
    override val icon: String = ""
) : ItemData
