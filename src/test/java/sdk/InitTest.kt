/*
 * Robolectric tests of init and of the app checks that need it, using SdkTest's init(), merchant,
 * the api stub and await. The api stub serves config and collects events, and WalletAppStub
 * installs fake wallet and UPI packages. This lets the tests see what init stored, sent and set
 * up, and how the environment changes which wallet package counts.
 */
package sdk

import app.coroutines.ObjectFactory
import app.coroutines.ObjectFactoryHolder
import app.prefs.StagingPreferences
import com.valdano.intent.sdk.api.PhonePe
import com.valdano.intent.sdk.api.PhonePeInitException
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.UPIApplicationInfo
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.WalletAppStub

class InitTest : SdkTest() {

    @Test
    fun initStoresTheMerchantFetchesConfigEstablishesTheBridgeAndSyncsEvents() {
        WalletAppStub.install("com.valdano.app.preprod")
        // Config that the stub API returns; the test expects init to copy these keys into the
        // staging preferences.
        api.config = JSONObject()
            .put("sdk_config_is_should_show_enabled", false)
            .put("payment_options_api_timeout", 1234)
            .put("event_batching_batch_size_int", 1)

        assertTrue(init())

        val prefs = StagingPreferences().preferences
        // Config is saved asynchronously, so the test waits for the batch size to read 1 before
        // checking the other keys.
        await { prefs.getInt("event_batching_batch_size_int", 0).takeIf { it == 1 } }
        assertEquals(1234, prefs.getInt("payment_options_api_timeout", 0))
        assertFalse(prefs.getBoolean("sdk_config_is_should_show_enabled", true))
        // EstablishBridgeHandler stores this value once the wallet app answers, so a value here
        // shows that the bridge was set up.
        await { ObjectFactory.getValue("establishBridgeResponse") }
        val initEvent = await { api.events().firstOrNull { it.getString("eventName") == "INIT" } }
        assertEquals("MERCHANT-1", initEvent.getString("merchantId"))
        assertEquals("FLOW-1", initEvent.getString("flowId"))
        assertEquals(ObjectFactory.sessionId, initEvent.getString("sessionId"))
        // The INIT event names the merchant, the flow, this session and the environment that plain
        // init() uses, SANDBOX.
        assertEquals("SANDBOX", initEvent.getString("sdkEnvKey"))

        // A second init keeps nothing of the first: no app id now, so OAuth.
        assertTrue(PhonePe.init(merchant, "MERCHANT-2", "FLOW-2", PhonePeEnvironment.RELEASE, null, null))
        assertNull(ObjectFactory.getValue("com.valdano.android.sdk.AppId"))
        assertNull(ObjectFactory.getValue("establishBridgeResponse"))
        assertTrue(ObjectFactoryHolder.isOAuth(ObjectFactoryHolder.getObjectFactory()))
    }

    @Test
    fun callsBeforeInitThrow() {
        // Before any init, these three calls throw PhonePeInitException instead of returning
        // false, -1 or an empty list.
        assertThrows(PhonePeInitException::class.java) { PhonePeKt.isPhonePeAppInstalled(false) }
        assertThrows(PhonePeInitException::class.java) { PhonePe.getPhonePeAppVersionCode() }
        assertThrows(PhonePeInitException::class.java) { PhonePeKt.getUpiApps() }
    }

    @Test
    fun installedChecksFollowTheEnvironmentAndStrictNeedsTheAppEnabled() {
        init()
        // No wallet package is installed yet, so the non-strict check gives false.
        assertFalse(PhonePe.isPhonePeAppInstalled(false))
        WalletAppStub.install("com.valdano.app.preprod", versionCode = 77)
        assertTrue(PhonePeKt.isPhonePeAppInstalled(true))
        assertEquals(77L, PhonePe.getPhonePeAppVersionCode())

        val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        // Disabling the installed app separates the two modes: with strict false the app still
        // counts as installed, but strict true needs the app enabled.
        packageManager.getInternalMutablePackageInfo("com.valdano.app.preprod").applicationInfo!!.enabled = false
        assertTrue(PhonePeKt.isPhonePeAppInstalled(false))
        assertFalse(PhonePeKt.isPhonePeAppInstalled(true))

        // The release wallet is another package.
        init(PhonePeEnvironment.RELEASE)
        assertFalse(PhonePeKt.isPhonePeAppInstalled(false))
        // An absent wallet package gives version -1 instead of throwing.
        assertEquals(-1L, PhonePeKt.getPhonePeAppVersionCode())

        // Other UPI apps are checked by package name; the one installed below is
        // UpiAppPackages.gPayPackageName.
        assertFalse(PhonePe.isGooglePayAppInstalled(false))
        WalletAppStub.installUpiApp("com.google.android.apps.nbu.paisa.user", "GPay", 5)
        assertTrue(PhonePe.isGooglePayAppInstalled(true))
        assertFalse(PhonePe.isPayTMAppInstalled(false))
    }

    @Test
    fun getUpiAppsListsTheAppsThatResolveUpiPay() {
        init()
        WalletAppStub.installUpiApp("com.example.upi", "Example UPI", 42)
        // The wallet package is installed as well, yet only the app that resolves a UPI pay intent
        // is listed, and the call logs one GET_UPI_APPS event.
        WalletAppStub.install("com.valdano.app.preprod")

        assertEquals(listOf(UPIApplicationInfo("com.example.upi", "Example UPI", 42)), PhonePeKt.getUpiApps())
        assertEquals(1, events("GET_UPI_APPS").size)
    }

    @Test
    fun sdkVersion() {
        // Pins the exact string that getSDKVersion reports.
        assertEquals("5.0.0-2456290-SNAPSHOT", PhonePe.getSDKVersion())
    }
}
