/*
 * Records a bridge app-intent result and its response as one analytics event.
 */
package app.core

import app.coroutines.AnalyticsTracker

object BridgeEvents {
    fun trackResult(result: String, response: String?) = AnalyticsTracker.trackEvent(
        "BRIDGE_INVOKE_APP_INTENT_RESPONSE_RETURNED",
        mapOf("result" to result, "response" to response)
    )
}
