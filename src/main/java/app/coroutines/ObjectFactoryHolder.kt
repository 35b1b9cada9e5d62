package app.coroutines

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.os.bundleOf
import app.bridge2.BridgeCall
import app.core.PackageUtils
import app.core.UpiSchemeUri
import app.logging.Logger
import com.valdano.intent.sdk.api.PhonePeInitException
import com.valdano.intent.sdk.api.UPIApplicationInfo
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.SDKType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the factory that init made, and answers the questions that depend on what init stored.
 */
object ObjectFactoryHolder {

    /**
     * Null until init sets it; getObjectFactory throws until then.
     */
    var factory: ObjectFactory? = null

    var sdkType: SDKType? = null

    @Throws(PhonePeInitException::class)
    fun getObjectFactory(): ObjectFactory =
        factory ?: throw PhonePeInitException("SDK is not initialized, call PhonePeKt.init first")

    fun saveFlowId(objectFactory: ObjectFactory, flowId: String) {
        ObjectFactory.putValue("flowId", flowId)
    }

    /**
     * With no environment stored, RELEASE.
     */
    fun getEnvironment(objectFactory: ObjectFactory): PhonePeEnvironment =
        ObjectFactory.getValue("merchantSdkEnv") as PhonePeEnvironment? ?: PhonePeEnvironment.RELEASE

    fun isSimulator(objectFactory: ObjectFactory): Boolean =
        getEnvironment(objectFactory) == PhonePeEnvironment.STAGE_SIMULATOR

    // The simulator has no wallet app to ask, so its checks are skipped.
    fun shouldBypassChecks(objectFactory: ObjectFactory): Boolean = isSimulator(objectFactory)

    // Without an app id the merchant authenticates by OAuth ("O-Bearer").
    fun isOAuth(objectFactory: ObjectFactory): Boolean =
        (ObjectFactory.getValue("com.valdano.android.sdk.AppId") as String?).isNullOrEmpty()

    fun isPackageEnabled(objectFactory: ObjectFactory, packageName: String): Boolean = try {
        // A package that is not installed counts as not enabled.
        objectFactory.context.packageManager.getApplicationInfo(packageName, 0).enabled
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun getInstalledUpiApps(objectFactory: ObjectFactory): List<UPIApplicationInfo> {
        val packageManager = objectFactory.context.packageManager
        // An app with several upi: activities is listed once per activity, so distinct keeps one
        // entry each.
        return PackageUtils.queryIntentActivities(objectFactory, Intent(Intent.ACTION_VIEW, UpiSchemeUri.upiUri))
            .map { it.activityInfo.packageName }
            .distinct()
            .map {
                UPIApplicationInfo(
                    it,
                    packageManager.getApplicationLabel(packageManager.getApplicationInfo(it, 0)).toString(),
                    PackageUtils.getAppVersionCode(objectFactory, it)
                )
            }
    }

    /**
     * Sends the call to the wallet app's bridge provider off the main thread and hands its answer,
     * or null when there is none, to the handler.
     */
    fun execute(objectFactory: ObjectFactory, call: BridgeCall, handler: (String?) -> Unit) {
        // A new scope each call, tied to no lifecycle; the handler runs on an IO thread, so UI
        // work in it must move to the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val answer = try {
                val uri = Uri.parse("content://${PackageUtils.getPhonePePackageName(objectFactory)}.sdkbridge")
                // Each field becomes an extra under its key; a value a Bundle cannot hold throws
                // and gives null.
                val extras = bundleOf(*call.arguments.map { it.key to it.getValue() }.toTypedArray())
                // No bundle, or no "response" string in it, also gives null.
                objectFactory.context.contentResolver.call(uri, call.name, null, extras)?.getString("response")
            } catch (e: Exception) {
                Logger.error("BridgeCall", "${call.name} failed: ${e.message}")
                null
            }
            handler(answer)
        }
    }
}
