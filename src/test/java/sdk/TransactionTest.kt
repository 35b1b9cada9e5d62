/*
 * Runs each payment flow end to end under Robolectric. A test sets the API stub's orders and the
 * installed apps, then calls the SDK's start method. Robolectric only records the activity the SDK
 * starts for a result, so the test builds B2bPgActivity itself from that intent. It waits on the
 * main looper for the screen's background work, then checks the app it opened, the requests
 * PaymentApiStub recorded, the analytics events and the result the screen finished with. The stub
 * looks orders up by the token given to the SDK, so a token with no order gets its 401 answer.
 */
package sdk

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import app.bridge.JsBridge
import app.jsbridge.JsBridgeData
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.models.SDKType
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.PaymentApiStub
import stubs.WalletAppStub
import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest as JsonTransactionRequest

class TransactionTest : SdkTest() {

    /**
     * Checks that the intent targets the payment screen before building it, and setup() then
     * drives the screen through create, start and resume.
     */
    private fun startPayment(intent: Intent): B2bPgActivity {
        assertEquals(B2bPgActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(B2bPgActivity::class.java, intent).setup().get()
    }

    /**
     * Waits up to 5 s for an app the payment screen opened, skipping any further launch of the
     * payment screen itself.
     */
    private fun openedIntent() = await { nextOpened() }

    /**
     * Waits until the payment screen is finishing, then returns its shadow so that the result code
     * and intent it set can be read.
     */
    private fun result(payment: B2bPgActivity) = await { payment.takeIf { it.isFinishing } }.let { shadowOf(it) }

    @Test
    fun upiIntentTransactionOpensTheUpiAppAndReturnsItsResult() {
        init()
        // Registers an app with an ACTION_VIEW filter for the upi scheme, so the target package in
        // the payment mode resolves.
        WalletAppStub.installUpiApp("com.example.upi", "Example UPI", 42)
        // The stub formats 12345 paise with "%d.%02d" as 12345/100 = 123 and 12345%100 = 45,
        // giving the am=123.45 checked in the intent URL below.
        api.orders["T1"] = PaymentApiStub.Order("O1", 12345, "shop@upi")
        // This becomes sdkContext.sdkType in the body of the pay request.
        PhonePeKt.setAdditionalInfo(SDKType.FLUTTER)

        // The request code 7 is expected to reach startActivityForResult unchanged, and the target
        // app travels as the openIntentWithApp extra.
        PhonePeKt.startTransaction(merchant, TransactionRequest("O1", "T1", UpiIntentPaymentMode("com.example.upi")), 7)
        val started = shadowOf(merchant).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        assertEquals("com.example.upi", started.intent.getStringExtra("openIntentWithApp"))
        val payment = startPayment(started.intent)

        val upi = openedIntent()
        assertEquals("upi://pay?pa=shop@upi&am=123.45&tr=O1", upi.dataString)
        assertEquals("com.example.upi", upi.`package`)
        // Exactly one pay call is expected, under the b2b-pg payments context, with the order
        // token sent as a Bearer credential.
        val pay = api.received.single { it.path.endsWith("/v2/sdk/pay") }
        assertEquals("/apis/b2b-pg/payments/v2/sdk/pay", pay.path)
        assertEquals("Bearer T1", pay.authorization)
        val body = org.json.JSONObject(pay.body)
        assertEquals("com.example.upi", body.getJSONObject("paymentMode").getString("targetApp"))
        assertEquals("FLUTTER", body.getJSONObject("sdkContext").getString("sdkType"))
        assertEquals("UPI_INTENT", events("PG_PAY_V2").single().getString("paymentModeType"))

        // Simulates the UPI app returning; the payment screen is expected to finish with RESULT_OK
        // and pass its response extra through.
        shadowOf(payment).receiveResult(upi, Activity.RESULT_OK, Intent().putExtra("response", "Status=SUCCESS"))
        assertEquals(Activity.RESULT_OK, result(payment).resultCode)
        assertEquals("Status=SUCCESS", shadowOf(payment).resultIntent.getStringExtra("response"))
    }

    @Test
    fun jsonTransactionWithALauncherOpensTheWalletAndReachesTheMerchant() {
        init()
        WalletAppStub.install("com.valdano.app.preprod")
        api.orders["T2"] = PaymentApiStub.Order("O2", 500, "shop@upi")
        var merchantResult: ActivityResult? = null
        // The callback fills merchantResult only when the registry dispatches a result to the key
        // "pay".
        val launcher = merchant.activityResultRegistry.register("pay", ActivityResultContracts.StartActivityForResult()) {
            merchantResult = it
        }

        // The JSON form carries the payment mode as a raw string, and its last argument is
        // expected to become the package of the opened wallet intent.
        PhonePeKt.startTransaction(
            merchant,
            JsonTransactionRequest("O2", "T2", """{"paymentMode":{"type":"PPE_INTENT"}}""", "com.valdano.app.preprod"),
            launcher
        )
        val started = shadowOf(merchant).nextStartedActivityForResult
        val payment = startPayment(started.intent)
        val wallet = openedIntent()
        assertEquals("com.valdano.app.preprod", wallet.`package`)
        assertEquals("PPE_INTENT", events("PG_PAY_V2_SIMPLE").single().getString("paymentModeType"))

        shadowOf(payment).receiveResult(wallet, Activity.RESULT_OK, Intent().putExtra("response", "done"))
        val paymentResult = result(payment)
        // The payment screen's result is not routed back on its own, so the test gives it to the
        // merchant together with the started intent, whose request code ties it to the launcher.
        shadowOf(merchant).receiveResult(started.intent, paymentResult.resultCode, paymentResult.resultIntent)
        assertEquals("done", merchantResult!!.data!!.getStringExtra("response"))
    }

    @Test
    fun checkoutPageLoadsTheRedirectWithTheBridgeAndTheWalletsAnswer() {
        init()
        WalletAppStub.install("com.valdano.app.preprod")
        api.orders["T3"] = PaymentApiStub.Order("O3", 100, "shop@upi")

        PhonePeKt.startCheckoutPage(merchant, "T3", "O3", 9)
        val payment = startPayment(shadowOf(merchant).nextStartedActivityForResult.intent)
        // The WebView is expected to be the first child of the content view.
        val webView = payment.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        // lastLoadedUrl stays null until the pay call's redirect is loaded, so this waits for
        // that.
        val page = await { shadowOf(webView).lastLoadedUrl }

        // The stub answers any path containing /checkout/ with a PAY_PAGE redirect to its own
        // /checkout/page URL.
        assertEquals("${api.url}/checkout/page?orderId=O3", page)
        assertEquals("/apis/b2b-pg/checkout/v2/sdk/pay", api.received.single { it.path.endsWith("/pay") }.path)
        assertTrue(shadowOf(webView).getJavascriptInterface("NativeSDK") is JsBridge)
        val context = shadowOf(webView).getJavascriptInterface("PayPageContext") as JsBridgeData
        // appResult is expected to hold the wallet's getMappingId answer; SdkTest sets MAPPING-1
        // before each test.
        assertEquals("""{"mappingId":"MAPPING-1"}""", context.appResult)
        // FLOW-1 is the flow id that SdkTest.init passes.
        assertEquals("FLOW-1", context.flowId)
    }

    @Test
    fun aFailedPayCallEndsWithItsMessage() {
        init()
        // No order is registered under UNKNOWN, so the stub answers 401 with its message, which
        // should reach the merchant as the error extra.
        PhonePeKt.startTransaction(merchant, TransactionRequest("O4", "UNKNOWN", UpiIntentPaymentMode("com.example.upi")), 7)
        val payment = startPayment(shadowOf(merchant).nextStartedActivityForResult.intent)

        assertEquals(Activity.RESULT_CANCELED, result(payment).resultCode)
        assertEquals("""{"message":"Unknown or missing token"}""", shadowOf(payment).resultIntent.getStringExtra("error"))
        assertEquals("401", events("B2B_PG_API_CALL_FAILED").single().getString("responseCode"))

        // With no network the message says so.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // With no active network, the second attempt is expected to end with a fixed message
        // instead of the API's.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        PhonePeKt.startTransaction(merchant, TransactionRequest("O4", "UNKNOWN", UpiIntentPaymentMode("com.example.upi")), 7)
        val offline = startPayment(shadowOf(merchant).nextStartedActivityForResult.intent)
        assertEquals("Network unavailable.", result(offline).resultIntent.getStringExtra("error"))
    }

    @Test
    fun aUpiCollectAnswerEndsWithoutAnIntent() {
        init()
        api.orders["T5"] = PaymentApiStub.Order("O5", 100, "shop@upi")
        // For UPI_COLLECT the stub answers with only the mode and order id, with no intentUrl, so
        // nothing should be opened.
        PhonePeKt.startTransaction(merchant, JsonTransactionRequest("O5", "T5", """{"paymentMode":{"type":"UPI_COLLECT"}}"""), 7)
        val payment = startPayment(shadowOf(merchant).nextStartedActivityForResult.intent)

        assertEquals(Activity.RESULT_OK, result(payment).resultCode)
        assertNull(shadowOf(payment).resultIntent)
        assertNull(nextOpened())
    }

    @Test
    fun anIntentThatNoAppResolvesIsTracked() {
        init()
        api.orders["T6"] = PaymentApiStub.Order("O6", 100, "shop@upi")
        PhonePeKt.startTransaction(merchant, TransactionRequest("O6", "T6", UpiIntentPaymentMode("com.missing.upi")), 7)
        // This is turned on after startTransaction has already launched the payment screen. Only
        // the screen's own launch of the missing package is checked, and that launch throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val payment = startPayment(shadowOf(merchant).nextStartedActivityForResult.intent)

        assertEquals(Activity.RESULT_CANCELED, result(payment).resultCode)
        val failure = events("B2B_PG_OPEN_APP_FOR_INTENT_FAILED").single()
        assertEquals("com.missing.upi", failure.getString("targetPackageName"))
    }
}
