/*
 * Hosts one payment. onCreate takes the object factory from the "data_factory" extra, builds a
 * PaymentViewModel from the extras and observes its events. A ResponseResult either launches an
 * app intent, loads a WebView page that carries the NativeSDK and PayPageContext interfaces, or
 * finishes with the result. One appLauncher serves both the payment's own intent and any intents
 * the page asks for, and pendingCallback tells them apart.
 */
package com.valdano.intent.sdk.ui.b2bPg

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import app.bridge.ErrorEncoder
import app.bridge.JsBridge
import app.callback.BridgeCallback
import app.core.BridgeEvents
import app.coroutines.ArgumentBundle
import app.coroutines.ObjectFactory
import app.errors.ErrorCode
import app.handler.BridgeCallbackHandler
import app.payment.result.BundleEvent
import app.payment.result.ErrorResult
import app.payment.result.EventBase
import app.payment.result.OpenIntentResult
import app.payment.result.ResponseResult
import app.payment.result.StringEvent
import app.payment.result.WebPageResult
import app.payment.viewmodel.BasePaymentViewModel
import app.payment.viewmodel.PaymentViewModel
import app.payment.viewmodel.PaymentViewModelFactory
import app.webview.ConsoleLogChromeClient
import org.json.JSONObject

/**
 * The payment screen: it opens the payment's intent, or loads the pay page with its JavaScript
 * bridge, and ends with the result for the merchant ("response" or "error" in the data).
 */
class B2bPgActivity : ComponentActivity(), BridgeCallback, BridgeCallbackHandler {

    override lateinit var objectFactory: ObjectFactory

    /**
     * Comes from ViewModelProvider, so it outlives configuration changes and its pay API call made
     * at init is not repeated.
     */
    lateinit var b2BPgBaseViewModel: PaymentViewModel

    private lateinit var webView: WebView

    // The page's callback and context waiting on an app that invokeAppIntent opened; null while the
    // payment's own intent is open.
    private var pendingCallback: Pair<String?, String?>? = null

    /**
     * Registered at construction, as the result API requires. With nothing pending, the result
     * belongs to the payment's own intent and ends the screen. Otherwise the app's result code and
     * "response" extra go to the waiting page as Base64 JSON, and the screen stays open.
     */
    private val appLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val pending = pendingCallback
        if (pending == null) {
            finishWithResult(result.resultCode, result.data)
        } else {
            pendingCallback = null
            val outcome = JSONObject()
                .put("resultCode", result.resultCode)
                .put("response", result.data?.getStringExtra("response"))
                .toString()
            BridgeEvents.trackResult("SUCCESS", outcome)
            // For RESULT_OK and "Status=SUCCESS", the page gets null, null, its context, and the
            // Base64 of {"resultCode":-1,"response":"Status=SUCCESS"}.
            sendCallback(pending.first, null, null, pending.second, Base64.encodeToString(outcome.toByteArray(), Base64.NO_WRAP))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory must arrive as a Parcelable extra; without it, !! throws here.
        objectFactory = intent.getParcelableExtra("data_factory")!!
        webView = WebView(this)
        setContentView(webView)
        b2BPgBaseViewModel = ViewModelProvider(this, PaymentViewModelFactory(objectFactory, intent.extras))[PaymentViewModel::class.java]
        b2BPgBaseViewModel.resultLiveData.observe(this) { onResult(it) }
    }

    /**
     * A BundleEvent with enabled true ends as cancelled and otherwise as OK, with its title under
     * "response". Of the ResponseResults, only a WebPageResult or an intent that launched keeps
     * the screen open.
     */
    private fun onResult(event: EventBase) {
        when (event) {
            is BundleEvent -> finishWithResult(
                if (event.enabled == true) RESULT_CANCELED else RESULT_OK,
                Intent().putExtra("response", event.title).apply { event.extras?.let { putExtras(it) } }
            )
            is ResponseResult -> when (val response = event.response) {
                is OpenIntentResult -> if (!launch(response.intentUrl, response.targetAppPackageName.ifEmpty { null })) {
                    // An empty target package was turned into null above, so any app that handles
                    // the URL may open it.
                    finishWithResult(RESULT_CANCELED, Intent().putExtra("error", "No app can open ${response.intentUrl}"))
                }
                is WebPageResult -> loadPage(response)
                is ErrorResult -> finishWithResult(RESULT_CANCELED, Intent().putExtra("error", response.errorMessage))
                is StringEvent -> finishWithResult(RESULT_OK, Intent().putExtra("response", response.message))
                else -> finishWithResult(RESULT_OK, null)
            }
        }
    }

    /**
     * Both interfaces are added before loadUrl, so the page's scripts can reach "NativeSDK" and
     * "PayPageContext" once the page loads.
     */
    private fun loadPage(result: WebPageResult) {
        webView.settings.javaScriptEnabled = true
        webView.webChromeClient = ConsoleLogChromeClient()
        val arguments = ArgumentBundle().apply { put("bridgeCallback", this@B2bPgActivity) }
        webView.addJavascriptInterface(objectFactory.get(JsBridge::class.java, arguments), "NativeSDK")
        webView.addJavascriptInterface(result.payPageContext, "PayPageContext")
        webView.loadUrl(result.webUrl)
    }

    /**
     * Reports the failure and returns false when no activity matches. True only means the launcher
     * accepted the intent, not that the app has answered.
     */
    private fun launch(intentUrl: String, targetPackageName: String?): Boolean = try {
        appLauncher.launch(Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl)).setPackage(targetPackageName))
        true
    } catch (e: ActivityNotFoundException) {
        BasePaymentViewModel.trackOpenAppFailure(intentUrl, targetPackageName, e.message ?: "no activity found")
        false
    }

    private fun finishWithResult(resultCode: Int, data: Intent?) {
        setResult(resultCode, data)
        finish()
    }

    /**
     * Calls the page's function as callback(error, response, context, data), with each argument
     * quoted as a JSON string or written as null. For example, error "e" and context "c" give
     * callback("e", null, "c", null). The call is posted to the UI thread, where WebView must be
     * used.
     */
    override fun sendCallback(callback: String?, error: String?, response: String?, context: String?, data: String?) {
        val arguments = listOf(error, response, context, data).joinToString { if (it == null) "null" else JSONObject.quote(it) }
        runOnUiThread { webView.evaluateJavascript("$callback($arguments)", null) }
    }

    /**
     * Stores the callback and context before launching, so the app's result reaches the page. If
     * no app opens, the record is dropped and the page gets an encoded GENERIC_EXCEPTION at once.
     */
    override fun openAppIntent(context: String?, intentUrl: String, targetPackageName: String?, callback: String?) {
        runOnUiThread {
            pendingCallback = callback to context
            if (!launch(intentUrl, targetPackageName)) {
                pendingCallback = null
                BridgeEvents.trackResult("FAILED", "no app for $intentUrl")
                sendCallback(callback, ErrorEncoder.encodeError(ErrorCode.GENERIC_EXCEPTION, "No app can open $intentUrl"), null, context, null)
            }
        }
    }
}
