/*
 * Runs a GET on the config path of the environment's API host. A failed response or any exception
 * is logged and nothing is thrown, and keys the config leaves out keep their stored values.
 */
package app.coroutines

import app.core.ApiUrlBuilder
import app.logging.Logger
import app.network.ApiManager
import app.network.ApiPaths
import model.PhonePeConfig
import org.json.JSONObject

/**
 * Fetches the SDK config from the API and writes each value it holds into the environment's
 * preferences, under the keys that the SDK reads.
 */
class InitBackgroundTask {
    fun run() {
        try {
            val objectFactory = ObjectFactoryHolder.getObjectFactory()
            val url = ApiUrlBuilder.buildUrl(
                objectFactory,
                ApiPaths.getB2bPgApiSubPath(objectFactory),
                "/v1/sdk/config"
            )
            val response = objectFactory.get(ApiManager::class.java).get(url, null, HashMap(), false)
            if (!response.success) {
                Logger.error("InitBackgroundTask", "config not fetched: ${response.responseCode}")
                return
            }
            // A missing body parses as an empty object, so nothing is written.
            val config = JSONObject(response.value ?: "{}")
            val store = objectFactory.get(PhonePeConfig::class.java).store
            for (key in listOf("sdk_config_is_should_show_enabled", "payment_options_is_enabled")) {
                // A value of the wrong type throws, and keys after it are not written, while those
                // written before it stay.
                if (config.has(key)) store.putBoolean(key, config.getBoolean(key))
            }
            if (config.has("payment_options_api_timeout")) {
                store.putInt("payment_options_api_timeout", config.getInt("payment_options_api_timeout"))
            }
            if (config.has("event_batching_batch_size_int")) {
                // EventSyncTask reads the batch size back from the preferences under this same
                // key.
                store.setBatchSize(config.getInt("event_batching_batch_size_int"))
            }
        } catch (e: Exception) {
            Logger.error("InitBackgroundTask", "config not fetched: ${e.message}")
        }
    }
}
