/*
 * Same fields as Default: non-null house number and street strings, implementing
 * AddressWithLocale.
 */
package com.bramerel.dropin.core.data.remote.model

data class En(
    override val housenumber: String,
    override val street: String
) :
    AddressWithLocale
