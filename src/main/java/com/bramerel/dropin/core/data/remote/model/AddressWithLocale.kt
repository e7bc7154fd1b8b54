/*
 * Lets code read housenumber and street from any language's address class.
 */
package com.bramerel.dropin.core.data.remote.model

/**
 * The address of one language.
 */
interface AddressWithLocale {
    val housenumber: String
    val street: String
}
