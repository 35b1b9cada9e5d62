package sdk

import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import app.coroutines.AnalyticsTracker
import app.coroutines.ObjectFactory
import app.coroutines.ObjectFactoryHolder
import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PaymentApiStub
import stubs.WalletAppStub

/**
 * Starts the API stand-in, points the SDK at it, resets the wallet stand-in and the SDK's
 * process-wide state, and gives a merchant activity.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTest {
    lateinit var api: PaymentApiStub
    lateinit var merchant: ComponentActivity

    @Before
    fun startStandIns() {
        api = PaymentApiStub()
        // Set before init() so the SDK's calls go to this test's server, which listens on a new
        // free port each time.
        System.setProperty("valdano.sdk.apiHost", api.url)
        WalletAppStub.apply {
            registered = true
            knownPhoneHashes.clear()
            mappingId = "MAPPING-1"
            loggedIn = true
            amountLimitPaise = 100_000L
            rawAnswer = null
            calls.clear()
        }
        // Cleared so that events() counts no event left from an earlier test.
        AnalyticsTracker.queue.clear()
        ObjectFactoryHolder.factory = null
        ObjectFactory.applicationContext = null
        merchant = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }

    @After
    fun stopStandIns() = api.close()

    fun init(environment: PhonePeEnvironment = PhonePeEnvironment.SANDBOX, appId: String? = "APP-1") =
        PhonePeKt.init(merchant, "MERCHANT-1", "FLOW-1", environment, true, appId)

    // Runs the main looper until the value is there (background work posts to it); fails after 5 s.
    fun <T : Any> await(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            // Idled before each read, so callbacks posted to the main looper have run.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            // Checked only after a read, so a value that is ready at the deadline is still
            // returned.
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
        }
    }

    // The next activity started other than the payment screen itself.
    fun nextOpened(): Intent? = generateSequence { shadowOf(merchant).nextStartedActivity }
        .firstOrNull { it.component?.className != B2bPgActivity::class.java.name }

    // The events of this name, still queued or already posted: the queue is read first, since an
    // event leaves it only after the API stand-in has recorded it.
    fun events(name: String): List<JSONObject> {
        // Locked while copying, since the tracker may change the queue meanwhile.
        val queued = synchronized(AnalyticsTracker.queue) { AnalyticsTracker.queue.map { JSONObject(it) } }
        // An event may be read from both sides, so duplicates by full JSON text are dropped, and
        // two identical events count once.
        return (queued + api.events()).filter { it.optString("eventName") == name }.distinctBy { it.toString() }
    }
}
