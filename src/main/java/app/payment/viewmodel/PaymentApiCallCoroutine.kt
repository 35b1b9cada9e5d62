/*
 * Builds and sends the payment start request for the view model's paymentModeRequest and returns
 * the raw ApiResponse. It reads the SDK context and ApiManager from objectFactory, picks the auth
 * scheme and the endpoint path, and merges the payment mode JSON and SDK context into the start
 * event body.
 */
package app.payment.viewmodel

import app.core.ApiUrlBuilder
import app.logging.Logger
import app.model.SdkContext
import app.events.PaymentStartEvent
import app.network.ApiManager
import app.network.ApiResponse
import app.network.NetworkCalls
import app.network.ApiPaths
import app.coroutines.ObjectFactoryHolder
import com.valdano.intent.sdk.api.models.transaction.paymentMode.B2bPgPaymentModeType
import org.json.JSONObject

internal suspend fun PaymentViewModel.paymentApiCall(): ApiResponse {
            val sdkContext = objectFactory.get(SdkContext::class.java)
        Logger.debug("APIHelperV2","starting pg payment api call")
            // OAuth setups send "O-Bearer <token>" and all others send "Bearer <token>".
            val headers = mutableMapOf("Authorization" to "${if(ObjectFactoryHolder.isOAuth(objectFactory)) "O-Bearer " else "Bearer "}${paymentModeRequest.token}")
            val requestType = objectFactory.get(ApiManager::class.java)
            // PAY_PAGE goes to <basePath>/checkout/v2/sdk/pay, and every other mode type goes to
            // <basePath>/payments/v2/sdk/pay.
            val path = if (paymentModeRequest.paymentModeType == B2bPgPaymentModeType.PAY_PAGE.name) {
                "/checkout"
            } else {
                "/payments"
            }
            val basePath = ApiPaths.getB2bPgApiSubPath(objectFactory)
            val url = ApiUrlBuilder.buildUrl(objectFactory ,basePath, "${path}/v2/sdk/pay")
            val body = objectFactory.get(PaymentStartEvent::class.java).apply {
                // JSONObject throws JSONException if paymentModeJsonString is not a valid JSON
                // object.
                put("paymentMode", JSONObject(paymentModeRequest.paymentModeJsonString))
                put("sdkContext", sdkContext.jsonObject)
            }.toJsonString()

            return NetworkCalls.request(requestType, url, body, headers)
    }
