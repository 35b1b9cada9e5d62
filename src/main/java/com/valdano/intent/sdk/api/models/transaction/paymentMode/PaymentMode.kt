package com.valdano.intent.sdk.api.models.transaction.paymentMode

import app.core.LinkType
import org.json.JSONObject

enum class B2bPgPaymentModeType {
    PAY_PAGE,
    UPI_INTENT,
    PPE_INTENT
}

/**
 * How the order is paid; its JSON goes to the pay API as "paymentMode".
 */
abstract class PaymentMode(val type: B2bPgPaymentModeType) {
    /**
     * Every mode's JSON carries its type name, e.g. {"type":"PAY_PAGE"}; subclasses only add keys.
     */
    open fun getJsonRepresentation(): JSONObject = JSONObject().put("type", type.name)
}

/**
 * A single shared instance, since this mode holds no data.
 */
object PayPagePaymentMode : PaymentMode(B2bPgPaymentModeType.PAY_PAGE)

// Pays in the UPI app of this package.
class UpiIntentPaymentMode(val targetApp: String) : PaymentMode(B2bPgPaymentModeType.UPI_INTENT) {
    /**
     * For example {"type":"UPI_INTENT","targetApp":"com.example.upi"}.
     */
    override fun getJsonRepresentation(): JSONObject = super.getJsonRepresentation().put("targetApp", targetApp)
}

// Pays in the wallet app; the instrument is only reported in the events.
class PpeIntentPaymentMode @JvmOverloads constructor(val selectedInstrumentForEvents: LinkType? = null) :
    PaymentMode(B2bPgPaymentModeType.PPE_INTENT)
