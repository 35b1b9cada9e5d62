/*
 * Checks the SDK's wallet queries against the bridge provider of WalletAppStub. Each helper
 * registers a callback and waits on the main looper for its value. Each test then checks the
 * answer, the bridge calls the stub recorded and the analytics events. The wallet's replies come
 * from the stub's companion state, which SdkTest resets before each test, so a test changes that
 * state between calls to get a different answer.
 */
package sdk

import app.core.PackageUtils
import app.prefs.StagingPreferences
import com.valdano.intent.sdk.api.PhonePe
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.WalletAppStub

class WalletCallsTest : SdkTest() {

    /**
     * await only returns a non-null value, so an answer that never arrives fails the test after 5
     * s rather than returning null.
     */
    private fun isUpiAccountRegistered(): Boolean? {
        var answer: Boolean? = null
        PhonePeKt.isUPIAccountRegistered { answer = it }
        return await { answer }
    }

    private fun validateUser(phone: String): String {
        var status: String? = null
        PhonePe.validateUser(phone) { status = it }
        return await { status }
    }

    @Test
    fun isUpiAccountRegisteredAsksTheWallet() {
        init()
        WalletAppStub.install("com.valdano.app.preprod")
        assertEquals(true, isUpiAccountRegistered())
        // The second query must reach the wallet again rather than reuse the first answer, hence
        // the count of two bridge calls below.
        WalletAppStub.registered = false
        assertEquals(false, isUpiAccountRegistered())
        assertEquals(2, WalletAppStub.calls.count { it.startsWith("isUpiAccountRegistered") })
        assertEquals(setOf("true", "false"), events("IS_UPI_ACC_REG_SDK_RESULT_SENT").map { it.getString("show") }.toSet())
    }

    @Test
    fun isUpiAccountRegisteredWithoutTheWalletOrWithShowDisabled() {
        init()
        // With no wallet installed the answer is false and one APP_NOT_INSTALLED event is logged.
        assertEquals(false, isUpiAccountRegistered())
        assertEquals(1, events("APP_NOT_INSTALLED").size)

        WalletAppStub.install("com.valdano.app.preprod")
        WalletAppStub.registered = false
        // With this flag off, the SDK is expected to skip the bridge, so the registered = false
        // set above never shows in the answer.
        StagingPreferences().putBoolean("sdk_config_is_should_show_enabled", false)
        var answer: Boolean? = null
        PhonePeKt.isUPIAccountRegistered { answer = it }
        // Answered at once from the installed, enabled app, without asking it.
        assertEquals(true, answer)
        assertTrue(WalletAppStub.calls.none { it.startsWith("isUpiAccountRegistered") })
    }

    @Test
    fun validateUserSendsTheNumbersHashToTheWallet() {
        init()
        WalletAppStub.install("com.valdano.app.preprod")
        // The stub checks the phoneNumberHash extra against this set, so only a number whose
        // SHA-256 was added is VALID, and 8888888888 is not.
        WalletAppStub.knownPhoneHashes += PackageUtils.sha256("9999999999")
        assertEquals("VALID", validateUser("9999999999"))
        assertEquals("INVALID", validateUser("8888888888"))
        assertEquals(2, events("VALIDATE_USER_SDK_RESULT_SENT").size)
    }

    @Test
    fun validateUserTreatsAMalformedAnswerAsInvalid() {
        init()
        WalletAppStub.install("com.valdano.app.preprod")
        // This text replaces every bridge reply, establishBridge included, with something that is
        // not JSON.
        WalletAppStub.rawAnswer = "not json"
        assertEquals("INVALID", validateUser("9999999999"))
    }

    @Test
    fun theSimulatorBypassesTheWallet() {
        // In STAGE_SIMULATOR both queries are expected to answer positively while the stub records
        // no bridge call.
        init(PhonePeEnvironment.STAGE_SIMULATOR)
        assertEquals(true, isUpiAccountRegistered())
        assertEquals("VALID", validateUser("9999999999"))
        assertTrue(WalletAppStub.calls.isEmpty())
    }
}
