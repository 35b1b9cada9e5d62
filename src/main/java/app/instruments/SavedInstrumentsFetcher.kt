/*
 * Builds and sends the saved-instruments request for one mapping id. It reads the account's object
 * factory and token, fills the payload with the mapping id, the flow id and the SDK context, and
 * picks the context path from the environment. It then sets the auth header by token type and
 * sends the request on the IO dispatcher, returning the response as is.
 */
package app.instruments

import app.core.ApiUrlBuilder
import app.coroutines.ObjectFactory
import app.coroutines.ObjectFactoryHolder
import app.instruments2.SavedInstrumentsRequest
import app.logging.Logger
import app.model.SdkContext
import app.network.ApiEnvironmentMap
import app.network.ApiManager
import app.network.ApiResponse
import app.network.NetworkCalls
import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches the saved instruments for the given mapping id.
 */
class SavedInstrumentsFetcher(
    private val mappingId: String,
) {


    suspend fun fetch(): ApiResponse {
        val objectFactory = PhonePeUserAccount.objectFactory
        val token = PhonePeUserAccount.userToken
        val payload = objectFactory.get(SavedInstrumentsRequest::class.java)

        payload.put("mappingId", mappingId)
        // When no flowId value is stored, it falls back to an empty string, so the key is always
        // present in the payload.
        payload.put(
            "flowId",
            ObjectFactory.getValue("flowId") as String? ?: ""
        )

        val sdkContext = objectFactory.get(SdkContext::class.java)
        payload.put("sdkContext", sdkContext.jsonObject)

        Logger.debug("APIHelperV2", "starting get instruments api call", null)

        val env = ObjectFactoryHolder.getEnvironment(objectFactory)
        // Environments whose mapped case is 1, 2 or 3 use the b2b-pg path; any other case value
        // uses the pg path.
        val contextPath = when (ApiEnvironmentMap.CASES[env.ordinal]) {
            1, 2, 3 -> "/apis/b2b-pg"
            else -> "/apis/pg"
        }

        val url = ApiUrlBuilder.buildUrl(
            objectFactory,
            contextPath,
            "/payments/v2/sdk/saved-instruments"
        )

        val header = mutableMapOf<String, String>()
        // OAuth sessions get the O-Bearer prefix and all others get plain Bearer; the same token
        // follows either prefix.
        header["Authorization"] = if (ObjectFactoryHolder.isOAuth(objectFactory))
            "O-Bearer $token"
        else
            "Bearer $token"

        val apiTarget = objectFactory.get(ApiManager::class.java)
        val param = payload.toJsonString()

        // The blocking call runs in its own context, so that a caller's timeout can cancel the wait.
        return withContext(Dispatchers.IO) {
            NetworkCalls.request(
                apiTarget,
                url,
                param,
                header
            )
        }
    }
}
