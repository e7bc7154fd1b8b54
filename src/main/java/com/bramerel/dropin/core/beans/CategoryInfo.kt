package com.bramerel.dropin.core.beans

/**
 * A category shown in a result list: its category code.
 */
data class CategoryInfo(val category: String)
