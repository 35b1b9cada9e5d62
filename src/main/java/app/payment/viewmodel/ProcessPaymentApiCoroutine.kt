/*
 * Drives one payment attempt for PaymentViewModel in the given scope and publishes the outcome
 * through its LiveData. The API call starts right away, and for PAY_PAGE the SDK init call starts
 * alongside it. On failure it tracks the error, posts an ErrorResult and clears loading. On
 * success it first copies any init result and the flow id into jsBridgeData, then calls
 * processPaymentToken, so a WebPageResult carries them.
 */
package app.payment.viewmodel

import app.coroutines.AnalyticsTracker
import app.coroutines.ObjectFactory
import app.logging.Logger
import app.payment.result.ErrorResult
import app.payment.result.ResponseResult
import com.valdano.intent.sdk.api.models.transaction.paymentMode.B2bPgPaymentModeType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Runs the payment API call and, for the pay page, SDK initialization in parallel
internal suspend fun PaymentViewModel.processPaymentApi(scope: CoroutineScope) {
        val paymentCall = scope.async { paymentApiCall() }
        val initSdkCall = if (paymentModeRequest.paymentModeType == B2bPgPaymentModeType.PAY_PAGE.name) {
            scope.async {
                initSdk();
            }
        } else {
            null
        }
        val response = paymentCall.await()
        if(!response.success){
            Logger.debug(BasePaymentViewModel.logTag,"api call failure")
            val responseCode = response.responseCode
            // Network loss takes precedence, then the response body. For example, code 500 with a
            // null value gives "Something went wrong: 500".
            val errorMessage = if(objectFactory.context.isNetworkUnavailable) "Network unavailable." else response.value ?: "Something went wrong: ${response.responseCode}"
            val eventData = mapOf(
                "responseCode" to responseCode.toString(),
                "error" to errorMessage
            )
            AnalyticsTracker.trackEvent("B2B_PG_API_CALL_FAILED",
                eventData)
            resultLiveData.postValue(ResponseResult(ErrorResult(errorMessage)))
            loadingLiveData.postValue(false);
            return;
        }
        Logger.debug(BasePaymentViewModel.logTag, "api call success")
        // Every non-PAY_PAGE mode goes straight to token processing.
        if (initSdkCall == null) {
            processPaymentToken(response.value);
            return;
        }
        // A null init result leaves jsBridgeData unchanged, and processing still continues.
        initSdkCall.await()?.let {
            Logger.debug(BasePaymentViewModel.logTag, "updating pay page context")
            jsBridgeData.appResult = it;
            // The flow id is read from the global ObjectFactory value and becomes empty when none
            // is stored.
            jsBridgeData.flowId = (ObjectFactory.getValue(BasePaymentViewModel.KEY_FLOW_ID) as String?).orEmpty()
        }
        // Must run after the jsBridgeData update, because processPaymentToken reads it when
        // building a WebPageResult.
        processPaymentToken(response.value)
    }
