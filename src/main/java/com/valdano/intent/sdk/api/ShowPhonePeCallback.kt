/*
 * Functional interface that passes one Boolean, show, to a lambda.
 */
package com.valdano.intent.sdk.api

fun interface ShowPhonePeCallback {
    fun onResponse(show: Boolean)
}
