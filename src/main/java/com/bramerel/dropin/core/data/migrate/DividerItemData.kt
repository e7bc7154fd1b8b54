/*
 * ItemData record holding only the shared ItemData fields, with the same defaults as
 * BuildingItemData.
 */
package com.bramerel.dropin.core.data.migrate

data class DividerItemData(
    override val name: String,
    override val id : String,
    override val address: String? = "",
    override val isOpen : Boolean? = null,
    override val icon : String = ""
) : ItemData
