/*
 * Outcome of a login attempt: a success flag and an optional error message.
 */
package com.renvotra.gold.installerAccess.main

data class LoginState(
    val success: Boolean,
    val message: String? = null
)
