/*
 * Maps a Boolean to the string "VALID" for true or "INVALID" for false.
 */
package com.valdano.intent.sdk.api

object UserValidityStatus {
    const val VALID = "VALID"
    const val INVALID = "INVALID"

    @JvmStatic
    fun getValidityStatus(isValid: Boolean): String = if (isValid) VALID else INVALID
}
