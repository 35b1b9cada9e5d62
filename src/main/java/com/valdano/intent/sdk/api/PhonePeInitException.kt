/*
 * Exception that carries only a message; the tests expect it from SDK calls made before init.
 */
package com.valdano.intent.sdk.api

class PhonePeInitException(message: String) : Exception(message)
