/*
 * Sends one analytics event for a transaction start under the given service action. The event
 * carries the order id, target app, payment mode type, raw request and link type name.
 */
package transaction

import app.core.LinkType
import app.core.ServiceAction
import app.coroutines.AnalyticsTracker
import app.coroutines.ObjectFactory

open class B2bPgV2Impl {
    /**
     * Sends the service action of a transaction start with what the merchant asked for.
     */
    fun sendTransactionEvents(
        objectFactory: ObjectFactory,
        orderId: String,
        targetApp: String?,
        paymentModeType: String,
        request: String,
        serviceAction: ServiceAction,
        linkType: LinkType?
    ) {
        // A null targetApp or linkType is sent as an empty string, so all five keys are always
        // present.
        AnalyticsTracker.logEvent(
            serviceAction,
            mapOf(
                "orderId" to orderId,
                "targetApp" to targetApp.orEmpty(),
                "paymentModeType" to paymentModeType,
                "request" to request,
                "linkType" to (linkType?.name ?: "")
            )
        )
    }
}
