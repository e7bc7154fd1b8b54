/*
 * Immutable value holding a house number and street, both non-null strings, as an
 * AddressWithLocale.
 */
package com.bramerel.dropin.core.data.remote.model

data class Default(
    override val housenumber: String,
    override val street: String
) :
    AddressWithLocale
