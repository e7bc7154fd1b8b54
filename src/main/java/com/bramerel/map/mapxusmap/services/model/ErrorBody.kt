/*
 * Carries an error code, defaulting to 10001, and a required message.
 */
package com.bramerel.map.mapxusmap.services.model

data class ErrorBody(val code: Int = 10001, val message: String)
