package com.bramerel.map.auth.user

/**
 *
 * User verification result data structure
 */
data class UserVerificationResult (
  var errorMessage:String,
  var idToken:String
)
