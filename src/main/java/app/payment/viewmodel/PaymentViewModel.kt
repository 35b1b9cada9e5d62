package app.payment.viewmodel

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import app.coroutines.ObjectFactory
import app.jsbridge.JsBridgeData
import app.model.SdkContext
import app.payment.request.PaymentModeRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The payment screen's model: it calls the pay API for the request in the "request" extra as soon
 * as it is made.
 */
class PaymentViewModel(objectFactory: ObjectFactory, arguments: Bundle?) : BasePaymentViewModel(objectFactory, arguments) {

    /**
     * The "request" extra must be there. A null bundle or missing extra fails this cast when the
     * model is built.
     */
    val paymentModeRequest = arguments?.getSerializable("request") as PaymentModeRequest

    val jsBridgeData = JsBridgeData().apply {
        sdkContext = objectFactory.get(SdkContext::class.java).jsonObject.toString()
    }

    init {
        // Starts once per model, and a ViewModel outlives rotation, so the call is not repeated.
        viewModelScope.launch(Dispatchers.IO) { processPaymentApi(this) }
    }
}

/**
 * True both with no active network and with one that is not connected.
 */
internal val Context.isNetworkUnavailable: Boolean
    get() = (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected != true
