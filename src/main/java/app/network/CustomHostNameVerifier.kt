/*
 * Restricts TLS hostname checks to one domain suffix: matching hosts go to the platform's default
 * HttpsURLConnection verifier, and all other hosts are logged and rejected. isEnabled reports
 * false and initialize does nothing.
 */
package app.network

import android.text.TextUtils
import app.coroutines.ArgumentBundle
import app.coroutines.ObjectFactory
import app.logging.Logger
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

class CustomHostNameVerifier : HostnameVerifier, ObjectFactoryInitializationStrategy {
    override fun isEnabled(): Boolean {
        return false
    }

    override fun initialize(objectFactory: ObjectFactory, argumentBundle: ArgumentBundle?) {}

    // Only hosts under .valdano.com are handed to the default verifier; all others are rejected.
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        var verify: Boolean
        // isEmpty covers both null and empty names, so the !! after it cannot throw; a bare domain
        // without a subdomain fails because the suffix begins with a dot.
        if (TextUtils.isEmpty(hostname) || !hostname!!.endsWith(".valdano.com")) {
            verify = false
            Logger.error(
                "CustomHostNameVerifier",
                "Detected an SSLSession coming from an unknown host. Aborting !!!, hostname = $hostname"
            )
        } else {
            verify = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
        return verify
    }
}
