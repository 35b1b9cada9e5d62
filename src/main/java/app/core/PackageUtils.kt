/*
 * Answers package questions for the SDK: which wallet package the stored environment selects,
 * whether and at what version a package is installed, which activities resolve an intent, and a
 * hex SHA-256 of text.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import app.coroutines.ObjectFactory
import app.coroutines.ObjectFactoryHolder
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import java.security.MessageDigest

object PackageUtils {

    // The wallet app that each environment talks to.
    fun getPhonePePackageName(objectFactory: ObjectFactory): String =
        when (ObjectFactoryHolder.getEnvironment(objectFactory)) {
            // Only RELEASE and STAGE_SIMULATOR have their own package, while SANDBOX and STAGE
            // both fall to the preprod one.
            PhonePeEnvironment.RELEASE -> "com.valdano.app"
            PhonePeEnvironment.STAGE_SIMULATOR -> "com.valdano.simulator"
            else -> "com.valdano.app.preprod"
        }

    /**
     * A null context gives false through the safe calls, as does a package the manager doesn't
     * know.
     */
    fun isAppInstalled(context: Context?, packageName: String): Boolean = try {
        context?.packageManager?.getPackageInfo(packageName, 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * Each digest byte becomes two lowercase hex digits, so the result is always 64 characters.
     */
    fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    // -1 when the app is not installed.
    fun getAppVersionCode(objectFactory: ObjectFactory, packageName: String): Long = try {
        objectFactory.context.packageManager.getPackageInfo(packageName, 0).longVersionCode
    } catch (e: PackageManager.NameNotFoundException) {
        -1L
    }

    fun queryIntentActivities(objectFactory: ObjectFactory, intent: Intent): List<ResolveInfo> =
        objectFactory.context.packageManager.queryIntentActivities(intent, 0)
}
