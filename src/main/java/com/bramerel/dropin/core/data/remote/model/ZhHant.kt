package com.bramerel.dropin.core.data.remote.model

//繁体中文地址模型
data class ZhHant(
    override val housenumber: String,
    override val street: String
) :
    AddressWithLocale
