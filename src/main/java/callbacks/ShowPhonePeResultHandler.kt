/*
 * Turns a raw string result into a boolean for ShowPhonePeCallback, defaulting to true whenever
 * the answer is unclear.
 */
package callbacks

import app.coroutines.AnalyticsTracker
import com.valdano.intent.sdk.api.ShowPhonePeCallback
import org.json.JSONObject

class ShowPhonePeResultHandler(
    private val callback: ShowPhonePeCallback
) : Function1<String?, Unit> {
    override fun invoke(result: String?) {
        when {
            result.isNullOrEmpty() -> callback.onResponse(true)
            else -> {
                try {
                    val json = JSONObject(result)
                    // A missing "result" key yields true; for example, {"result":false} gives
                    // false.
                    val response = json.optBoolean("result", true)
                    callback.onResponse(response)
                } catch (e: Exception) {
                    AnalyticsTracker.logError(e.message)
                    callback.onResponse(true)
                }
            }
        }
    }
}
