/*
 * Base ViewModel that turns the payment API's response string into one UI result and publishes it
 * through LiveData. processPaymentToken stores the token and parses it into a PaymentEndEvent.
 * From that event it picks an empty event, an open-intent action, a web page or the raw string. It
 * posts that choice wrapped in ResponseResult and then clears the loading flag. The companion
 * holds the log tag, the flow id key and a tracker for failures to open an app.
 */
package app.payment.viewmodel

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.coroutines.AnalyticsTracker
import app.coroutines.ObjectFactory
import app.events.PaymentEndEvent
import app.model.JsonMapper
import app.model.SdkContext
import app.payment.result.EmptyEvent
import app.payment.result.EventBase
import app.payment.result.OpenIntentResult
import app.payment.result.ResponseResult
import app.payment.result.StringEvent
import app.payment.result.WebPageResult

abstract class BasePaymentViewModel(val objectFactory: ObjectFactory, arguments: Bundle?): ViewModel() {
    //Open Intents with specific app packageName
    private val openIntentPackage: String? = arguments?.getString("openIntentWithApp")

    /**
     * Stays null until processPaymentToken stores the latest response string.
     */
    var token: String? = null

    init {
        // Evaluated but not used further
        val hasSdkContext = arguments?.getParcelable<SdkContext>(SDK_CONTEXT_KEY) is SdkContext
    }

    /**
     * Gets one ResponseResult per processed response; postValue lets background coroutines set it.
     */
    val resultLiveData = MutableLiveData<EventBase>()
    /**
     * Starts false and is set back to false after every posted result.
     */
    val loadingLiveData = MutableLiveData<Boolean>(false)
    fun processPaymentToken(paymentToken: String?) {
        token = paymentToken
        AnalyticsTracker.trackEvent("B2B_PG_API_CALL_SUCCESS", null)
        // Throws ClassCastException unless the concrete subclass is PaymentViewModel, which
        // supplies jsBridgeData.
        val paymentViewModel = this as PaymentViewModel
        //String to event
        val result = when (val event = JsonMapper.parse(paymentToken, paymentViewModel.objectFactory, PaymentEndEvent::class.java)) {
            // A response that does not parse as an event is passed on unchanged as a StringEvent.
            null -> {
               StringEvent(paymentToken);
            }
            else -> if (event.get<String>("paymentModeType").equals("UPI_COLLECT",true)) {
                EmptyEvent.INSTANCE;
            } else {
                // intentUrl is checked before redirectUrl, so a response with both opens the
                // intent and ignores the redirect.
                if (event.get<String?>("intentUrl").isNullOrBlank().not()) {
                    val intentUri = event.get<String?>("intentUrl") ?: ""
                    // Without the openIntentWithApp argument the target package is an empty
                    // string.
                    OpenIntentResult(intentUri, openIntentPackage ?: "");

                } else if (event.get<String?>("redirectUrl").isNullOrBlank().not()) {
                    // Uses jsBridgeData, which processPaymentApi may already have filled with the
                    // SDK init result and flow id.
                    WebPageResult(
                        event.get<String?>("redirectUrl").orEmpty(),
                        paymentViewModel.jsBridgeData
                    )
                } else {
                    StringEvent(paymentToken);
                }
            }
        }
        // The result is posted before loading is cleared, so observers see the outcome before the
        // spinner stops.
        resultLiveData.postValue(ResponseResult(result));
        loadingLiveData.postValue(false);
    }

    companion object {
        const val logTag = "PgV2Vm"

        const val KEY_FLOW_ID = "flowId"

        private const val SDK_CONTEXT_KEY = "sdk_context"
        /**
         * Reports to analytics that an intent could not be opened, with the URI, target package
         * and reason.
         */
        fun trackOpenAppFailure(intentUri: String?, targetPackageName: String?, failureReason: String) {
            val eventData = mapOf(
                "intentUri" to intentUri,
                "targetPackageName" to targetPackageName,
                "failureReason" to failureReason
            )
            AnalyticsTracker.trackEvent(
                "B2B_PG_OPEN_APP_FOR_INTENT_FAILED",
                eventData)
        }
    }
}
