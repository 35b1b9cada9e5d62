/*
 * Each test starts a checkout with startCheckoutPage and runs the B2bPgActivity it launched under
 * Robolectric. Once the WebView has loaded a URL, the test calls the NativeSDK object directly.
 * Page callbacks are read from the last script the WebView evaluated, and results from the
 * activity's shadow.
 */
package sdk

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.util.Log
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebView
import app.bridge.JsBridge
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.PaymentApiStub
import stubs.WalletAppStub

/**
 * Drives the JsBridge that the checkout page gets, as the page's JavaScript would.
 */
class JsBridgeTest : SdkTest() {
    private lateinit var payment: B2bPgActivity
    private lateinit var webView: WebView
    private lateinit var bridge: JsBridge

    @Before
    fun openCheckoutPage() {
        init()
        WalletAppStub.install("com.valdano.app.preprod")
        WalletAppStub.installUpiApp("com.example.upi", "Example UPI", 42)
        api.orders["T1"] = PaymentApiStub.Order("O1", 100, "shop@upi")
        PhonePeKt.startCheckoutPage(merchant, "T1", "O1", 9)
        payment = Robolectric.buildActivity(B2bPgActivity::class.java, shadowOf(merchant).nextStartedActivityForResult.intent)
            .setup().get()
        webView = payment.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        // The view model runs the pay API call on Dispatchers.IO, so the URL is set only some time
        // later.
        await { shadowOf(webView).lastLoadedUrl }
        bridge = shadowOf(webView).getJavascriptInterface("NativeSDK") as JsBridge
    }

    // The arguments of the page function that the bridge last called: (error, response, context, data).
    private fun pageCallback(name: String): JSONArray {
        // Waits for a script that begins with "name(" and wraps its argument list in brackets to
        // parse it as a JSON array. This works because sendCallback writes each argument as null
        // or as a JSON string.
        val script = await { shadowOf(webView).lastEvaluatedJavascript?.takeIf { it.startsWith("$name(") } }
        return JSONArray("[" + script.removePrefix("$name(").removeSuffix(")") + "]")
    }

    private fun decode(text: String) = String(Base64.decode(text, Base64.NO_WRAP))

    @Test
    fun onTransactionCompleteEndsThePaymentWithTheResponse() {
        bridge.onTransactionComplete("""{"statusCode":"PAYMENT_SUCCESS"}""")
        // setResult runs before finish, so once isFinishing is true the shadow already holds the
        // result code and intent.
        val result = await { payment.takeIf { it.isFinishing } }.let { shadowOf(it) }
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("""{"statusCode":"PAYMENT_SUCCESS"}""", result.resultIntent.getStringExtra("response"))
    }

    @Test
    fun aCancelledPaymentEndsAsCancelled() {
        // USER_CANCEL ends as RESULT_CANCELED, yet the full status JSON is still returned as
        // "response".
        bridge.onTransactionComplete("""{"statusCode":"USER_CANCEL"}""")
        val result = await { payment.takeIf { it.isFinishing } }.let { shadowOf(it) }
        assertEquals(Activity.RESULT_CANCELED, result.resultCode)
        assertEquals("USER_CANCEL", JSONObject(result.resultIntent.getStringExtra("response")!!).getString("statusCode"))
    }

    @Test
    fun getAllUpiAppsAnswersTheInstalledApps() {
        bridge.getAllUPIApps("ctx-1", "onUpiApps")
        val arguments = pageCallback("onUpiApps")
        // The arguments are error, response, context and data. Here there is no error, the context
        // is echoed back, and the data is a Base64 JSON array of UPI apps with the version as a
        // string.
        assertTrue(arguments.isNull(0))
        assertEquals("ctx-1", arguments.getString(2))
        val app = JSONArray(decode(arguments.getString(3))).getJSONObject(0)
        assertEquals("com.example.upi", app.getString("packageName"))
        assertEquals("Example UPI", app.getString("appName"))
        assertEquals("42", app.getString("appVersion"))
    }

    @Test
    fun invokeAppIntentOpensTheAppAndTellsThePageItsOutcome() {
        bridge.invokeAppIntent("ctx-2", """{"intentUrl":"upi://pay?pa=a@b","targetPackageName":"com.example.upi"}""", "onIntent")
        val opened = nextOpened()!!
        assertEquals("com.example.upi", opened.`package`)
        assertEquals("upi://pay?pa=a@b", opened.dataString)

        // The app's result goes to the page callback instead of finishing the payment, because
        // invokeAppIntent left a callback pending.
        shadowOf(payment).receiveResult(opened, Activity.RESULT_OK, Intent().putExtra("response", "Status=SUCCESS"))
        val arguments = pageCallback("onIntent")
        assertEquals("ctx-2", arguments.getString(2))
        assertEquals("Status=SUCCESS", JSONObject(decode(arguments.getString(3))).getString("response"))
        assertTrue(!payment.isFinishing)
    }

    @Test
    fun invokeAppIntentWithBadJsonGivesTheEncodedError() {
        // Unparseable request JSON comes back as argument 0: Base64 JSON with code
        // GENERIC_EXCEPTION and os "Android".
        bridge.invokeAppIntent("ctx-3", "not json", "onIntent")
        val error = JSONObject(decode(pageCallback("onIntent").getString(0)))
        assertEquals("GENERIC_EXCEPTION", error.getString("code"))
        assertEquals("Android", error.getString("os"))
    }

    @Test
    fun isOneClickPayPossibleAsksTheWallet() {
        // With the wallet's limit at 1000, asking about 500 is answered true, and the wallet call
        // carries the amount and subEntityId from the request JSON.
        WalletAppStub.amountLimitPaise = 1000
        bridge.isOneClickPayPossible("ctx-4", """{"subEntityId":"S1","amountToCheck":500}""", "onOcp")
        val answer = JSONObject(decode(pageCallback("onOcp").getString(3)))
        assertTrue(answer.getBoolean("requiredAmountInPaise"))
        assertTrue(WalletAppStub.calls.any { it.contains("requiredAmountInPaise=500") && it.contains("subEntityId=S1") })
    }

    @Test
    fun theConsoleOfThePageGoesToTheLog() {
        // Calls the chrome client directly; it logs under WV_CONSOLE at the message's level, in
        // the form "text (source:line)".
        shadowOf(webView).webChromeClient!!.onConsoleMessage(
            ConsoleMessage("page failed", "pay.js", 12, ConsoleMessage.MessageLevel.ERROR)
        )
        val entry = ShadowLog.getLogsForTag("WV_CONSOLE").single()
        assertEquals(Log.ERROR, entry.type)
        assertEquals("page failed (pay.js:12)", entry.msg)
    }
}
