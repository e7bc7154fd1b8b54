package com.bramerel.dropin.core.data.remote.model

import com.google.gson.annotations.SerializedName

/**
 * Rich category group result
 */
data class RichCategoryGroupResult(
    @SerializedName("total")
    val total: Int,
    @SerializedName("categoryGroups")
    val categoryGroups: List<CategoryGroup>
)
