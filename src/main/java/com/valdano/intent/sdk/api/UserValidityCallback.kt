/*
 * Functional interface that passes one status string to a lambda.
 */
package com.valdano.intent.sdk.api

fun interface UserValidityCallback {
    fun onResponse(status: String)
}
