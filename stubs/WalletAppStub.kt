/*
 * Stand-in for the wallet app, which these machines don't have: the bridge ContentProvider that
 * ObjectFactoryHolder.execute calls (authority "<wallet package>.sdkbridge"), answering each
 * bridge call by its name and extras from the state below, which a test or the example sets.
 * install() puts it, with its consent screen for ppe://linkinstruments, into Robolectric's package
 * manager; installUpiApp() does the same for a UPI app that handles upi://pay.
 */
package stubs

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

class WalletAppStub : ContentProvider() {

    companion object {
        @Volatile var registered = true
        val knownPhoneHashes: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
        @Volatile var mappingId: String? = "MAPPING-1"
        @Volatile var loggedIn = true
        @Volatile var amountLimitPaise = 100_000L

        // When set, every call is answered with this text instead.
        @Volatile var rawAnswer: String? = null

        // Each call received, as "method extras".
        val calls = CopyOnWriteArrayList<String>()

        // Without the consent screen it is a wallet too old for saved instruments.
        fun install(packageName: String, versionCode: Long = 1, withConsentScreen: Boolean = true) {
            installPackage(packageName, "Wallet", versionCode)
            Robolectric.setupContentProvider(WalletAppStub::class.java, "$packageName.sdkbridge")
            if (withConsentScreen) addActivity(packageName, "LinkInstrumentsActivity", IntentFilter(Intent.ACTION_VIEW).apply {
                addDataScheme("ppe")
                addDataAuthority("linkinstruments", null)
            })
        }

        fun installUpiApp(packageName: String, label: String, versionCode: Long) {
            installPackage(packageName, label, versionCode)
            addActivity(packageName, "PayActivity", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("upi") })
        }

        private fun installPackage(packageName: String, label: String, versionCode: Long) {
            shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
                this.packageName = packageName
                longVersionCode = versionCode
                applicationInfo = ApplicationInfo().apply {
                    this.packageName = packageName
                    nonLocalizedLabel = label
                    enabled = true
                }
            })
        }

        private fun addActivity(packageName: String, name: String, filter: IntentFilter) {
            val component = ComponentName(packageName, "$packageName.$name")
            shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
                addActivityIfNotPresent(component)
                addIntentFilterForActivity(component, filter)
            }
        }
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        calls += "$method ${extras?.keySet()?.sorted()?.joinToString { "$it=${extras.get(it)}" }.orEmpty()}"
        val answer = rawAnswer ?: when (method) {
            "establishBridge" -> JSONObject().put("established", true)
            "isUpiAccountRegistered" -> JSONObject().put("result", registered)
            "validateUser" -> JSONObject().put("isPhoneNumberValid", extras?.getString("phoneNumberHash") in knownPhoneHashes)
            "getMappingId" -> JSONObject().put("mappingId", mappingId)
            "checkOneClickPay" -> JSONObject()
                .put("loggedIn", loggedIn)
                .put("singlePaymentInstrumentAvailable", loggedIn)
                .put("requiredAmountInPaise", extras!!.getLong("requiredAmountInPaise") <= amountLimitPaise)
            else -> return null
        }
        return Bundle().apply { putString("response", answer.toString()) }
    }

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}
