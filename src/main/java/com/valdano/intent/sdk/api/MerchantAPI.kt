package com.valdano.intent.sdk.api

/**
 * Marks the calls that a merchant app makes.
 */
@Retention(AnnotationRetention.BINARY)
annotation class MerchantAPI
