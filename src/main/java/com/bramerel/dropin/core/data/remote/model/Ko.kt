package com.bramerel.dropin.core.data.remote.model

//韩国地址模型
data class Ko(
    override val housenumber: String,
    override val street: String
) :
    AddressWithLocale
