/*
 * Runs under the class lock, so only one sync sends at a time. Each pass copies the head of the
 * queue and posts it as {"events": [...]}. On success it removes just those entries, so events
 * queued during the post stay behind them.
 */
package app.coroutines

import app.core.ApiUrlBuilder
import app.logging.Logger
import app.network.ApiManager
import app.network.ApiPaths
import app.network.NetworkCalls
import model.PhonePeConfig
import org.json.JSONArray
import org.json.JSONObject

/**
 * Posts the queued analytics events in batches of the configured size and drops each batch once
 * the API took it; a failed post leaves the rest queued for the next sync.
 */
class EventSyncTask {
    fun run() = synchronized(EventSyncTask::class.java) {
        try {
            val objectFactory = ObjectFactoryHolder.getObjectFactory()
            // The default is 10, and a stored 0 or negative value becomes 1, since take(0) would
            // end the loop with nothing sent.
            val batchSize = objectFactory.get(PhonePeConfig::class.java).store.getPreferences()
                .getInt("event_batching_batch_size_int", 10).coerceAtLeast(1)
            val url = ApiUrlBuilder.buildUrl(
                objectFactory,
                ApiPaths.getB2bPgApiSubPath(objectFactory),
                "/v1/sdk/events"
            )
            val queue = AnalyticsTracker.queue
            while (true) {
                val batch = synchronized(queue) { queue.take(batchSize) }
                if (batch.isEmpty()) break
                // A queued string that is not JSON throws here and ends the sync with the queue
                // untouched.
                val body = JSONObject().put("events", JSONArray(batch.map { JSONObject(it) })).toString()
                val response = NetworkCalls.request(objectFactory.get(ApiManager::class.java), url, body, HashMap<String, String>())
                if (!response.success) {
                    Logger.error("EventSyncTask", "events not synced: ${response.responseCode}")
                    break
                }
                synchronized(queue) { queue.subList(0, batch.size).clear() }
            }
        } catch (e: Exception) {
            Logger.error("EventSyncTask", "events not synced: ${e.message}")
        }
    }
}
