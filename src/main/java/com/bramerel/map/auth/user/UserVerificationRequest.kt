package com.bramerel.map.auth.user

/**
 *
 * User Verification parameters
 */
data class UserVerificationRequest(
    var appId: String = "",
    var packageName: String = "",
    var secret:String = "",
    var sha1:String = ""
)
