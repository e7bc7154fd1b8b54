/*
 * Immutable ItemData record for a building; address defaults to empty text and isOpen to null when
 * not given.
 */
package com.bramerel.dropin.core.data.migrate

data class BuildingItemData(
    override val name: String,
    override val id : String,
    override val address: String? = "",
    override val isOpen : Boolean? = null,
    override val icon : String = ""
) : ItemData
