package com.bramerel.dropin.core.data.remote.model

//简体中文地址模型
data class ZhHans(
    override val housenumber: String,
    override val street: String
) :
    AddressWithLocale
