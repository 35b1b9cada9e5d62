/*
 * Tests PhonePeUserAccount's saved-instruments flow against stubs. getUserInstruments runs
 * pre-checks, gets a mapping id from the wallet app, fetches instruments from the API and reports
 * through the provider. linkPhonePe and handleCallback drive the consent screen. Callbacks are
 * recorded by name in heard, and awaitHeard waits until enough of them have arrived, because
 * results come asynchronously.
 */
package sdk

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import app.bridge2.LoggedInField
import app.bridge2.SinglePaymentAvailableField
import app.coroutines.ObjectFactory
import app.prefs.StagingPreferences
import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount
import com.valdano.intent.sdk.api.ppeInstruments.contract.PhonePeUserAccountProvider
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode.*
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.PaymentApiStub
import stubs.WalletAppStub

class SavedInstrumentsTest : SdkTest() {

    // Records each callback by name; every one must come on the main thread.
    private val heard = mutableListOf<String>()
    /**
     * The list from the last onInstrumentsReady, or null when that result carried none.
     */
    private var instruments: List<Instrument>? = null

    private val provider = object : PhonePeUserAccountProvider {
        private fun hear(callback: String) {
            assertEquals(Looper.getMainLooper(), Looper.myLooper())
            heard += callback
        }

        override fun onInstrumentsReady(resultCode: InstrumentsResultCode, instruments: List<Instrument>?, additionalInfo: String?) {
            this@SavedInstrumentsTest.instruments = instruments
            hear(resultCode.name)
        }

        override fun showLinkButton() = hear("showLinkButton")

        override fun hideLinkButton(reason: LinkButtonHideReason) = hear("hide ${reason.name}")

        override fun onConsentGiven() = hear("onConsentGiven")

        override fun onConsentNotGiven() = hear("onConsentNotGiven")
    }

    /**
     * Clears the record first, so awaitHeard sees only this call's callbacks.
     */
    private fun getUserInstruments(token: String = "UT") {
        heard.clear()
        PhonePeUserAccount.getUserInstruments(token, merchant.lifecycleScope, provider)
    }

    /**
     * Returns a snapshot once at least count callbacks have arrived; callbacks that arrive later
     * are not in the returned list.
     */
    private fun awaitHeard(count: Int): List<String> = await { heard.toList().takeIf { it.size >= count } }

    /**
     * Sets up a staging init, an installed wallet and order "UT" in the stub, which is the state
     * in which the API call is reached.
     */
    private fun readyForTheApi() {
        init()
        WalletAppStub.install("com.valdano.app.preprod")
        api.orders["UT"] = PaymentApiStub.Order("O1", 100, "shop@upi")
    }

    /**
     * An instrument as the API sends it, with no subTitle or accountId, so both parse as null.
     */
    private fun instrument(type: String, available: Boolean) = JSONObject()
        .put("type", type).put("title", "$type title").put("logoUrl", "https://logo").put("available", available).put("priority", 1)

    @Test
    fun getUserInstrumentsGivesTheSavedInstruments() {
        readyForTheApi()
        api.instruments["MAPPING-1"] = JSONArray().put(instrument("ACCOUNT", true))
        getUserInstruments()

        // A saved instrument gives SUCCESS and hides the link button as consent granted. The API
        // request carries the wallet's mapping id and the flow id.
        assertEquals(listOf("SUCCESS", "hide CONSENT_GRANTED"), awaitHeard(2))
        assertEquals(listOf(Instrument("ACCOUNT", "ACCOUNT title", null, "https://logo", null, true, 1)), instruments)
        val request = api.bodiesTo("/saved-instruments").single()
        assertEquals("MAPPING-1", request.getString("mappingId"))
        assertEquals("FLOW-1", request.getString("flowId"))
    }

    @Test
    fun aOneClickInstrumentIsMadeAvailableWhenTheWalletSaysSo() {
        readyForTheApi()
        // The API lists the one-click instrument as unavailable and supplies the amount and
        // sub-entity to check; one wallet check turns it available.
        api.instruments["MAPPING-1"] = JSONArray().put(instrument("ONE_CLICK_PAY", false))
        api.requestInfo["MAPPING-1"] = JSONObject().put("amountToCheck", 500).put("subEntityId", "S1")
        getUserInstruments()

        assertEquals(listOf("SUCCESS", "hide CONSENT_GRANTED"), awaitHeard(2))
        assertEquals(true, instruments!!.single().isAvailable)
        assertEquals(1, WalletAppStub.calls.count { it.startsWith("checkOneClickPay") })
        // Each condition field sends the flag it was built with.
        assertEquals(listOf(false, false), listOf(LoggedInField(false).getValue(), SinglePaymentAvailableField(false).getValue()))
    }

    @Test
    fun preChecksReportTheFirstFailure() {
        init()
        // An empty token fails first, before the app check.
        getUserInstruments("")
        assertEquals(listOf("INVALID_TOKEN"), awaitHeard(1))
        getUserInstruments()
        assertEquals(listOf("APP_NOT_INSTALLED"), awaitHeard(1))

        // Each step fixes the previous failure to reveal the next one. An app without the consent
        // screen gives OLD_APP, a disabled feature flag gives FEATURE_NOT_ENABLED, and a null
        // activeNetworkInfo gives NETWORK_UNAVAILABLE.
        WalletAppStub.install("com.valdano.app.preprod", withConsentScreen = false)
        getUserInstruments()
        assertEquals(listOf("OLD_APP"), awaitHeard(1))
        StagingPreferences().putBoolean("payment_options_is_enabled", false)
        getUserInstruments()
        assertEquals(listOf("FEATURE_NOT_ENABLED"), awaitHeard(1))
        StagingPreferences().putBoolean("payment_options_is_enabled", true)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        getUserInstruments()
        assertEquals(listOf("NETWORK_UNAVAILABLE"), awaitHeard(1))
        // Without init the caller still hears why.
        ObjectFactory.applicationContext = null
        getUserInstruments()
        // SDK_INIT_NOT_CALLED wins even though the network is still unavailable, so the init check
        // comes before the network check.
        assertEquals(listOf("SDK_INIT_NOT_CALLED"), awaitHeard(1))
    }

    @Test
    fun failuresAfterThePreChecks() {
        readyForTheApi()
        // No mapping id from the wallet gives APP_COMM_FAILED.
        WalletAppStub.mappingId = null
        getUserInstruments()
        assertEquals(listOf("APP_COMM_FAILED"), awaitHeard(1))

        WalletAppStub.mappingId = "MAPPING-1"
        // A token the stub has no order for yields a response that the SDK rejects, giving
        // INVALID_API_RESPONSE.
        getUserInstruments("NOT-AN-ORDER")
        assertEquals(listOf("INVALID_API_RESPONSE"), awaitHeard(1))

        // A timeout setting of 100 against an answer delayed by 600 ms gives API_TIME_OUT.
        StagingPreferences().putInt("payment_options_api_timeout", 100)
        api.instrumentsDelayMillis = 600
        getUserInstruments()
        assertEquals(listOf("API_TIME_OUT"), awaitHeard(1))
    }

    @Test
    fun linkPhonePeLaunchesTheConsentScreenOnce() {
        readyForTheApi()
        getUserInstruments()
        // With no saved instruments the link button is shown, and the mapping id stays available
        // for linking.
        assertEquals(listOf("showLinkButton"), awaitHeard(1))

        val launcher = merchant.activityResultRegistry.register("link", ActivityResultContracts.StartActivityForResult()) {}
        heard.clear()
        PhonePeUserAccount.linkPhonePe(launcher)
        val consent = shadowOf(merchant).nextStartedActivity
        assertEquals("ppe://linkinstruments?mappingId=MAPPING-1", consent.dataString)
        assertEquals("com.valdano.app.preprod", consent.`package`)
        // A second launch while the first is still open is refused as DUPLICATE_INTENT_LAUNCH.
        PhonePeUserAccount.linkPhonePe(launcher)
        assertEquals(listOf("DUPLICATE_INTENT_LAUNCH"), awaitHeard(1))
        PhonePeUserAccount.handleCallback(ActivityResult(Activity.RESULT_CANCELED, null))
    }

    @Test
    fun handleCallbackActsOnTheConsentResult() {
        readyForTheApi()
        getUserInstruments()
        awaitHeard(1)

        heard.clear()
        // RESULT_CANCELED is reported as consent not given.
        PhonePeUserAccount.handleCallback(ActivityResult(Activity.RESULT_CANCELED, null))
        assertEquals(listOf("onConsentNotGiven"), awaitHeard(1))
        heard.clear()
        // RESULT_OK whose "Status" extra is FAILED hides the button as CONSENT_LIMIT_BREACHED
        // instead.
        PhonePeUserAccount.handleCallback(ActivityResult(Activity.RESULT_OK, Intent().putExtra("Status", "FAILED")))
        assertEquals(listOf("hide CONSENT_LIMIT_BREACHED"), awaitHeard(1))

        // Consent given: the instruments are fetched again, now saved.
        api.instruments["MAPPING-1"] = JSONArray().put(instrument("ACCOUNT", true))
        heard.clear()
        PhonePeUserAccount.handleCallback(ActivityResult(Activity.RESULT_OK, Intent().putExtra("Status", "SUCCESS")))
        // onConsentGiven comes first, and the refetch's SUCCESS follows as the second callback.
        assertEquals("onConsentGiven", awaitHeard(1).first())
        assertEquals("SUCCESS", await { heard.getOrNull(1) })
    }
}
