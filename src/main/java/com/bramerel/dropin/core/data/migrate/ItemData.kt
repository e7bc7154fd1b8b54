/*
 * The read-only shape of a result-list entry; address and isOpen may be unknown.
 */
package com.bramerel.dropin.core.data.migrate

/**
 * An entry of a result list.
 */
interface ItemData {
    val name: String
    val id: String
    val address: String?
    val isOpen: Boolean?
    val icon: String
}
