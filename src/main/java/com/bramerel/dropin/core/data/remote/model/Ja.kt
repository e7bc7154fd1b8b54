package com.bramerel.dropin.core.data.remote.model

//日本地址模型
data class Ja(
    override val housenumber: String,
    override val street: String
) :
    AddressWithLocale
