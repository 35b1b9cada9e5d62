/*
 * A merchant app's use of the SDK, run under Robolectric against the stand-ins in stubs/ (the
 * payment API on 127.0.0.1 and the wallet app). Surefire skips it by default; run it with
 *   mvn -B test -Dtest=MerchantExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package example

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PaymentApiStub
import stubs.WalletAppStub

@RunWith(RobolectricTestRunner::class)
class MerchantExample {

    @Test
    fun payWithAUpiApp() {
        PaymentApiStub().use { api ->
            System.setProperty("valdano.sdk.apiHost", api.url)
            // The merchant's server created this order and got its token.
            api.orders["ORDER-TOKEN-1"] = PaymentApiStub.Order("ORDER-1", 24900, "shop@upi")
            // The wallet package of the SANDBOX environment that init is given below.
            WalletAppStub.install("com.valdano.app.preprod")
            WalletAppStub.installUpiApp("com.example.upi", "Example UPI", 42)

            // Robolectric runs create, start and resume on a plain activity that plays the
            // merchant's screen.
            val merchant = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            println("init: " + PhonePeKt.init(merchant, "MERCHANT-1", "FLOW-1", PhonePeEnvironment.SANDBOX, false, "APP-1"))
            println("getUpiApps: " + PhonePeKt.getUpiApps())
            println("isPhonePeAppInstalled: " + PhonePeKt.isPhonePeAppInstalled(false))

            val request = TransactionRequest("ORDER-1", "ORDER-TOKEN-1", UpiIntentPaymentMode("com.example.upi"))
            // Under Robolectric nothing is launched; the started intent is only recorded for the
            // check below.
            PhonePeKt.startTransaction(merchant, request, 100)
            val paymentScreen = shadowOf(merchant).nextStartedActivityForResult
            println("startTransaction started: " + paymentScreen.intent.component?.className)

            val payment = Robolectric.buildActivity(B2bPgActivity::class.java, paymentScreen.intent).setup().get()
            // The pay API answers on a background thread; the screen acts on it on the main looper.
            var upiIntent: Intent? = null
            // Up to 500 rounds of 10 ms, about five seconds, for the pay answer.
            for (attempt in 1..500) {
                // Runs what the background thread posted to the main looper.
                shadowOf(Looper.getMainLooper()).idle()
                upiIntent = shadowOf(payment).nextStartedActivity
                if (upiIntent != null) break
                Thread.sleep(10)
            }
            println("payment screen opened: ${upiIntent?.dataString} in ${upiIntent?.`package`}")

            // The UPI app returns; the payment screen hands its result to the merchant.
            shadowOf(payment).receiveResult(upiIntent, Activity.RESULT_OK, Intent().putExtra("response", "Status=SUCCESS&txnRef=ORDER-1"))
            println("merchant gets: resultCode ${shadowOf(payment).resultCode}, response ${shadowOf(payment).resultIntent?.getStringExtra("response")}")
        }
    }
}
