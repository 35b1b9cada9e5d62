package app.bridge

import app.bridge2.CheckRequest
import app.callback.BridgeCallback
import app.core.BridgeEvents
import app.coroutines.AnalyticsTracker
import app.coroutines.ArgumentBundle
import app.coroutines.ObjectFactory
import app.coroutines.ObjectFactoryHolder
import app.errors.ErrorCode
import app.handler.BridgeCallbackHandler
import app.handler.OneClickPayCallback
import app.logging.Logger
import app.model.JsonMapper
import app.model.JsonResponse
import app.payment.result.BundleEvent
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import android.util.Base64
import android.webkit.JavascriptInterface
import org.json.JSONArray
import org.json.JSONObject
import kotlin.text.Regex

/**
 * Methods marked with JavascriptInterface are called from WebView JavaScript on a background
 * thread rather than the main thread. Every method except onTransactionComplete catches its own
 * exceptions and reports them through the error callback.
 */
class JsBridge : ObjectFactoryInitializationStrategy {

    var bridgeCallback: BridgeCallback? = null
    var objectFactory: ObjectFactory? = null

    override fun isEnabled(): Boolean = false

    override fun initialize(objectFactory: ObjectFactory, arguments: ArgumentBundle?) {
        // A missing argument bundle or key leaves bridgeCallback null, and every bridge method
        // then skips its callback. A stored value of another type throws ClassCastException here.
        bridgeCallback = arguments?.get("bridgeCallback", null) as BridgeCallback?
        this.objectFactory = objectFactory
    }

    /**
     * Receives the transaction result as a JSON string - paymentResponse - and posts it
     * to the payment view model.
     */
    @JavascriptInterface
    fun onTransactionComplete(paymentResponse: String?) {
        Logger.info("NativeSDK", "onTransactionComplete: paymentResponse = {%s}".format(paymentResponse))

        // Without a callback, nothing is posted and no analytics event is sent.
        if (bridgeCallback == null) return

        // The callback must be a B2bPgActivity. This method has no catch, so any other type throws
        // out of the bridge call.
        val activity = bridgeCallback as B2bPgActivity
        val viewModel = activity.b2BPgBaseViewModel

        val response = JsonMapper.parse(
            paymentResponse, 
            viewModel.objectFactory, 
            JsonResponse::class.java
        )

        // postValue is used rather than setValue because this runs off the main thread.
        viewModel.resultLiveData.postValue(
            if (response?.get<String>("statusCode") != null &&
                Regex(response.get<String>("statusCode")).matches("USER_CANCEL")
            ) {
                // A cancel replaces the web payload with an error response built by the SDK for
                // "USER_CANCEL".
                BundleEvent(
                    viewModel.objectFactory.buildErrorResponse("USER_CANCEL")?.toJsonString(),
                    true,
                    null
                )
            } else {
                BundleEvent(paymentResponse, false, null)
            }
        )

        // Analytics always records the raw payload, even when the posted result was replaced by a
        // cancel error.
        val params = mapOf("webViewResult" to paymentResponse)
        AnalyticsTracker.trackEvent("B2B_PG_WEB_VIEW_RESULT", params)
    }

    /**
     * Retrieves information about the UPI apps available on the device.
     * This function is exposed to JavaScript via the [JavascriptInterface] annotation.
     * It fetches a list of UPI apps, encodes their information (package name, app name, version) 
     * into a Base64 string, and sends the result back through the bridge callback.
     *
     * @param context The (optional) context in which the function is called.
     * @param callback The (optional) name of the JavaScript callback function to be invoked with the result or error.
     */
    @JavascriptInterface
    fun getAllUPIApps(context: String?, callback: String?) {
        Logger.debug("NativeSDK", "get upi apps bridge called", null)
        try {
            val params = mapOf(
                "context" to context.orEmpty(),
                "callback" to callback.orEmpty()
            )
            AnalyticsTracker.trackEvent("BRIDGE_GET_UPI_APPS_STARTED", params)

            val upiAppsJson = JSONArray()
            // The throw stays inside the try, so a missing factory reaches JavaScript as a
            // GENERIC_EXCEPTION error callback.
            val localObjectFactory = objectFactory
                ?: throw Exception("objectFactory is null!")
            val upiApps = ObjectFactoryHolder.getInstalledUpiApps(localObjectFactory)

            for (upiApp in upiApps) {
                val obj = JSONObject()
                obj.put("packageName", upiApp.packageName)
                obj.put("appName", upiApp.applicationName)
                obj.put("appVersion", upiApp.version.toString())
                upiAppsJson.put(obj)
            }

            val upiAppsString = upiAppsJson.toString()
            // The JSON text is UTF-8 encoded, and NO_WRAP keeps it to one line with no line
            // breaks. With no apps installed, "[]" is encoded as "W10=".
            val base64String = Base64.encodeToString(upiAppsString.encodeToByteArray(), Base64.NO_WRAP)

            bridgeCallback?.let {
                (it as BridgeCallbackHandler).sendCallback(
                    callback,
                    null,
                    null,
                    context,
                    base64String
                )
            }

            val resultParams = mapOf(
                "result" to "SUCCESS",
                "response" to base64String
            )
            // The full encoded list is also sent to analytics.
            AnalyticsTracker.trackEvent("BRIDGE_GET_UPI_APPS_RESPONSE_RETURNED", resultParams)
        } catch (e: Exception) {
            val failureParams = mapOf(
                "result" to "FAILED",
                "response" to e.localizedMessage.orEmpty()
            )
            AnalyticsTracker.trackEvent("BRIDGE_GET_UPI_APPS_RESPONSE_RETURNED", failureParams)
            Logger.debug("NativeSDK", "error in get all upi apps : ${e.localizedMessage}", e)
            // The error callback carries the encoded error and no data.
            bridgeCallback?.let {
                (it as BridgeCallbackHandler).sendCallback(
                    callback,
                    ErrorEncoder.encodeError(ErrorCode.GENERIC_EXCEPTION, e.message),
                    null,
                    context,
                    null
                )
            }
        }
    }

    /**
     * Invokes an app intent using a given intent URL.
     *
     * Accepts a context ID, request data (containing the intentUrl and optionally the target package name),
     * and a callback name. The method parses the intentUrl from the request, then delegates execution
     * to the native bridge callback implementation.
     *
     * @param context Optional context identifier, passed on to the callback and recorded in analytics.
     * @param requestData JSON string containing the intentUrl and optionally targetPackageName.
     * @param callback Name of the JavaScript callback function to be called after execution.
     */
    @JavascriptInterface
    fun invokeAppIntent(context: String?, requestData: String?, callback: String?) {
        Logger.debug("NativeSDK", "invoke app intent bridge called", null)
        
        try {
            // Malformed JSON or a missing intentUrl throws into the catch below.
            val requestJson = JSONObject(requestData)

            val intentUrl = requestJson.getString("intentUrl")
            var targetPackageName: String? = requestJson.optString("targetPackageName")

            // An absent or blank name, or a JSON null (which optString returns as the text
            // "null"), means no target package.
            if (targetPackageName == null
                || targetPackageName.isBlank()
                || targetPackageName == "null"
            ) {
                targetPackageName = null
            }

            val params = mapOf(
                "request" to requestData.orEmpty(),
                "context" to context.orEmpty(),
                "callback" to callback.orEmpty()
            )
            // The STARTED event is tracked only after the request has parsed, so parse failures
            // show up only through BridgeEvents.
            AnalyticsTracker.trackEvent("BRIDGE_INVOKE_APP_INTENT_STARTED", params)

            // No success callback is sent from here. The callback name and context are passed to
            // openAppIntent.
            bridgeCallback?.let {
                (it as BridgeCallbackHandler).openAppIntent(
                    context,
                    intentUrl,
                    targetPackageName,
                    callback
                )
            }
        } catch (e: Exception) {
            BridgeEvents.trackResult("FAILED", e.localizedMessage)
            bridgeCallback?.let {
                (it as BridgeCallbackHandler).sendCallback(
                    callback,
                    ErrorEncoder.encodeError(ErrorCode.GENERIC_EXCEPTION, e.message),
                    null,
                    context,
                    null
                )
            }

            Logger.debug("NativeSDK", "error in invokeAppIntent: ${e.localizedMessage}", e)
        }
    }

    /**
     * Determines whether a one-click payment is possible for a given sub-entity and an optional
     * amount, and reports the result through the bridge callback.
     *
     * This method is exposed to JavaScript through the [JavascriptInterface] annotation.
     *
     * @param context     An opaque string provided by the caller, passed back with the callback.
     * @param requestData A JSON string containing:
     *                    - `subEntityId` (String)
     *                    - `amountToCheck` (Number); defaults to `Long.MAX_VALUE` if not provided.
     * @param callback    The name of the JavaScript function to be invoked with the result.
     */
    @JavascriptInterface
    fun isOneClickPayPossible(context: String?, requestData: String?, callback: String?) {
        val bridgeName = "isOneClickPayPossible"
        try {
            Logger.debug("NativeSDK", "$bridgeName called", null)
            val requestJson = JSONObject(requestData)

            // Extract the sub-entity ID
            val subEntityId = requestJson.optString("subEntityId")

            // Extract amount to check, defaulting to `Long.MAX_VALUE` if not provided
            val amountToCheck = requestJson.optLong(
                "amountToCheck",
                Long.MAX_VALUE
            )
            
            // The check's answer reaches JavaScript through OneClickPayCallback. The SUCCESS event
            // below is sent even when bridgeCallback is null and no check ran.
            bridgeCallback?.let {
                val handler = it as BridgeCallbackHandler
                ObjectFactoryHolder.execute(
                    handler.objectFactory,
                    CheckRequest(handler.objectFactory, subEntityId, amountToCheck),
                    OneClickPayCallback(handler, callback, context)
                )
            }

            val params = mapOf(
                "status" to "SUCCESS",
                "bridgeName" to bridgeName,
                "result" to ""
            )
            AnalyticsTracker.trackEvent("BRIDGE_CALLBACK_SENT", params)
        } catch (e: Exception) {
            val params = mapOf(
                "status" to "FAILED",
                "bridgeName" to bridgeName,
                "result" to e.localizedMessage.orEmpty()
            )
            AnalyticsTracker.trackEvent("BRIDGE_CALLBACK_SENT", params)
            
            bridgeCallback?.let {
                (it as BridgeCallbackHandler).sendCallback(
                    callback,
                    ErrorEncoder.encodeError(ErrorCode.GENERIC_EXCEPTION, e.localizedMessage),
                    null,
                    context,
                    null
                )
            }
            Logger.debug("NativeSDK", "error in isOneClickPayPossible: ${e.localizedMessage}", e)
        }
    }
}
