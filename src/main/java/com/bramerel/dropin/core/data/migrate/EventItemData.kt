/*
 * Event ItemData record; unlike its sibling records, its address defaults to null rather than
 * empty text, and locationId defaults to empty.
 */
package com.bramerel.dropin.core.data.migrate

data class EventItemData(
    override val name: String,
    override val id: String,
    override val address: String? = null,
    override val isOpen: Boolean? = null,
    override val icon: String = "",
    val locationId: String = ""
) : ItemData
