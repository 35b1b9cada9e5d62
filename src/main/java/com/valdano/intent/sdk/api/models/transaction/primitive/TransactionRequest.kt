package com.valdano.intent.sdk.api.models.transaction.primitive

/**
 * A transaction whose request is JSON text holding a "paymentMode" object.
 */
data class TransactionRequest @JvmOverloads constructor(
    val orderId: String,
    val token: String,
    val requestJSON: String,
    val targetAppPackageName: String? = null
)
