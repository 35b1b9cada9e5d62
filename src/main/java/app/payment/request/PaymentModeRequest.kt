/*
 * Serializable holder of the token, payment mode JSON and mode type.
 */
package app.payment.request

import java.io.Serializable

class PaymentModeRequest(
    val token: String,
    val paymentModeJsonString: String,
    val paymentModeType: String,
    headers: Map<*, *>
) : Serializable {}
