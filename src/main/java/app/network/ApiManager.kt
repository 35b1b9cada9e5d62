/*
 * Builds and sends HTTP requests through an HttpClient obtained from an ObjectFactory, adding
 * device and SDK headers on the way. initialize stores the factory. post and get pass it to
 * buildHttpClient, which fills the caller's header map and packs the url, method flag, cache
 * flags, headers and body into an ArgumentBundle. It then asks the factory for an HttpClient, and
 * makeRequest on that client produces the ApiResponse. Both request methods refuse to run on the
 * main thread, so callers must use a background thread after initialize has run.
 */
package app.network

import android.os.Build
import android.os.Looper
import app.core.DeviceInfoInitializer
import app.core.ExecutorInitializer
import app.coroutines.ArgumentBundle
import app.coroutines.ObjectFactory
import app.logging.Logger
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy

class ApiManager : ObjectFactoryInitializationStrategy, RequestTarget {

    @JvmField
    var objectFactory: ObjectFactory? = null

    override fun isEnabled(): Boolean {
        return true
    }

    override fun initialize(objectFactory: ObjectFactory, argumentBundle: ArgumentBundle?) {
        this.objectFactory = objectFactory
        // Resolves ExecutorInitializer from the factory during setup; the returned instance is not
        // kept here.
        objectFactory.get(ExecutorInitializer::class.java)
    }

    fun post(
        url: String,
        body: String?,
        map: MutableMap<String, String?>,
        useCache: Boolean
    ): ApiResponse {
        try {
            // Comparing with the main looper's thread rejects UI-thread calls before any client is
            // built; the catch below passes this exception to the caller unchanged.
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                throw Exception("don't make network call on main thread")
            }
            // Passing true for isPost is the only difference from get; the body is forwarded
            // either way.
            val httpClient = buildHttpClient(
                url,
                true,
                useCache,
                map,
                body,
                this.objectFactory
            )
            Logger.debug("APIManager", "making POST req: $url")
            return httpClient.makeRequest()
        } catch (e: Exception) {
            throw e
        }
    }

    fun get(
        url: String,
        body: String?,
        map: MutableMap<String, String?>,
        useCache: Boolean
    ): ApiResponse {
        try {
            if (Thread.currentThread() == Looper.getMainLooper().thread) {
                throw Exception("don't make network call on main thread")
            }
            // False marks a GET, yet the body argument is still placed in the bundle.
            val httpClient = buildHttpClient(
                url,
                false,
                useCache,
                map,
                body,
                this.objectFactory
            )
            Logger.debug("APIManager", "making GET req: $url")
            return httpClient.makeRequest()
        } catch (e: Exception) {
            throw e
        }
    }

    companion object {
        @JvmStatic
        fun buildHttpClient(
            url: String,
            isPost: Boolean,
            useCache: Boolean,
            headers: MutableMap<String, String?>,
            body: String?,
            objectFactory: ObjectFactory?
        ): HttpClient {
            // Device headers are added only when the factory supplies a DeviceInfoInitializer;
            // with a null factory this block is skipped, the fixed headers below are still
            // written, and the factory null check then throws.
            val deviceInfoInitializer: DeviceInfoInitializer? =
                objectFactory?.get(DeviceInfoInitializer::class.java)
            if (deviceInfoInitializer != null) {
                var appVersion: String? = "unknown"
                try {
                    appVersion = deviceInfoInitializer.packageInfo.versionName ?: appVersion
                } catch (e: Exception) {
                }
                // Never fails: appVersion stays "unknown" when versionName is null or throws.
                headers["X-APP-VERSION"] = appVersion!!
                // X-OS-VERSION and X-SOURCE-PLATFORM-VERSION both carry the same SDK version
                // value.
                headers["X-OS-VERSION"] = DeviceInfoInitializer.getSdkVersion()
                headers["X-DEVICE-MODEL"] = Build.MODEL
                headers["X-DEVICE-MANUFACTURER"] = DeviceInfoInitializer.getManufacturer()
                var packageName: String? = null
                try {
                    packageName = deviceInfoInitializer.packageInfo.packageName
                } catch (e: Exception) {
                }
                headers["X-MERCHANT-APP-ID"] = packageName!!
                headers["X-SOURCE-PLATFORM-VERSION"] = DeviceInfoInitializer.getSdkVersion()
                headers["X-SDK-SESSION-ID"] = ObjectFactory.sessionId
            }
            // These fixed headers are written into the caller's map in place and overwrite entries
            // with the same keys, so the map given to post or get comes back modified.
            headers["Content-Type"] = "application/json"
            headers["X-CHANNEL-ID"] = "phonepe_android_sdk"
            headers["X-SOURCE-VERSION"] = "5.0.0-2456290-SNAPSHOT"
            headers["X-SOURCE"] = "sdk"
            headers["X-SOURCE-PLATFORM"] = "android"
            val factory = objectFactory!!
            val argumentBundle = factory[ArgumentBundle::class.java]
            // The factory receives these bundle entries together with the HttpClient class;
            // defaultCache is always false, while useCache follows the caller.
            argumentBundle.put("url", url)
            argumentBundle.put("isPost", isPost)
            argumentBundle.put("useCache", useCache)
            argumentBundle.put("defaultCache", false)
            argumentBundle.put("headers", headers)
            argumentBundle.put("body", body)
            return factory[HttpClient::class.java, argumentBundle]
        }
    }
}
