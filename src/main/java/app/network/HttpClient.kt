/*
 * Runs one blocking HTTP request described by an ArgumentBundle. initialize stores the factory and
 * the bundle, and makeRequest then opens the URL, applies the method, cache flags, headers and
 * body, and wraps the status and body in an ApiResponse. initialize has to run first, because both
 * fields are lateinit.
 */
package app.network

import app.coroutines.ArgumentBundle
import app.coroutines.ObjectFactory
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/**
 * One request, set up from the bundle that ApiManager builds.
 */
class HttpClient : ObjectFactoryInitializationStrategy {

    private lateinit var objectFactory: ObjectFactory
    private lateinit var arguments: ArgumentBundle

    /**
     * False means that, by the interface's rule, the factory keeps no shared instance of this
     * class.
     */
    override fun isEnabled(): Boolean = false

    override fun initialize(objectFactory: ObjectFactory, arguments: ArgumentBundle?) {
        this.objectFactory = objectFactory
        this.arguments = arguments ?: ArgumentBundle()
    }

    /**
     * Sends the request; a connection failure comes back as an unsuccessful response with code 0.
     */
    fun makeRequest(): ApiResponse {
        // The "url" entry is required: without it the cast to String throws here, outside the try,
        // so no ApiResponse is returned.
        val connection = URL(arguments.get("url", null) as String).openConnection() as HttpURLConnection
        if (connection is HttpsURLConnection) {
            connection.sslSocketFactory = TlsSocketFactory()
            connection.hostnameVerifier = objectFactory.get(CustomHostNameVerifier::class.java)
        }
        return try {
            val isPost = arguments.get("isPost", false) as Boolean
            connection.requestMethod = if (isPost) "POST" else "GET"
            connection.useCaches = arguments.get("useCache", false) as Boolean
            connection.defaultUseCaches = arguments.get("defaultCache", false) as Boolean
            (arguments.get("headers", null) as Map<*, *>?)?.forEach { (key, value) ->
                connection.setRequestProperty(key as String, value as String?)
            }
            val body = arguments.get("body", null) as String?
            if (isPost && body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = connection.responseCode
            // Codes of 400 and up are read from errorStream, so a 404 returns its error body with
            // success false. A 3xx is read from inputStream but still does not count as a success.
            val stream = if (code < HttpURLConnection.HTTP_BAD_REQUEST) connection.inputStream else connection.errorStream
            ApiResponse(code in 200..299, code, stream?.bufferedReader()?.use { it.readText() })
        } catch (e: IOException) {
            ApiResponse(false, 0, e.message)
        } finally {
            connection.disconnect()
        }
    }
}
