/*
 * Typed transaction request; @JvmOverloads adds a Java constructor without headers, which then
 * default to an empty map.
 */
package com.valdano.intent.sdk.api.models.transaction

import com.valdano.intent.sdk.api.models.transaction.paymentMode.PaymentMode

data class TransactionRequest @JvmOverloads constructor(
    val orderId: String,
    val token: String,
    val paymentMode: PaymentMode,
    val headers: Map<String, String> = emptyMap()
)
