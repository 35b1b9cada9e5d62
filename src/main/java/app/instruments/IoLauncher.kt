/*
 * Loads the account's saved instruments off the main thread and reports the outcome to the
 * provider callback and as analytics events. A missing mapping id ends early with APP_COMM_FAILED.
 * Otherwise a start event is sent and the API is called, and a null API result is treated as a
 * timeout. The status string from handleApiResponse, or "FAILED" on timeout, goes into a closing
 * result event.
 */
package app.instruments

import app.coroutines.AnalyticsTracker
import app.coroutines.ObjectFactoryHolder
import app.logging.Logger
import app.instruments2.ApiResponse
import app.model.JsonMapper
import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Fetches the saved instruments on the IO dispatcher and reports start and result as analytics events.
suspend fun PhonePeUserAccount.ioLauncher() {
        withContext(Dispatchers.IO) {
            val userMappingId = getUserMappingId()
            // A blank id counts as missing, and in that case no analytics events are sent at all.
            if (userMappingId.isNullOrBlank()) {
                sendInstrumentsReadyCallback(InstrumentsResultCode.APP_COMM_FAILED)
                return@withContext
            }
            var eventName = "SAVED_INSTRUMENTS_API_CALL_RESULT"
            // Analytics failures are logged and swallowed, so they never stop the API call below.
            try {
                ObjectFactoryHolder.getObjectFactory().get(AnalyticsTracker::class.java).apply {
                    val event = createEvent("SAVED_INSTRUMENTS_API_CALL_STARTED")
                    sendEvent(event)
                }
            } catch (e: Exception ) {
                Logger.error("EventDebug" , "error in send event")
            }

            val apiResult = startGetInstrumentsApiCall(userMappingId)
            val result: String? = if (apiResult != null) {
                Logger.info("PhonePeUserAccount", "reading response", null)
                val response = JsonMapper.parse(apiResult.value, objectFactory, ApiResponse::class.java)
                    ?: objectFactory.get(ApiResponse::class.java)
                handleApiResponse(response, apiResult)
            } else {
                Logger.info("PhonePeUserAccount", "api timeout", null)
                sendInstrumentsReadyCallback(InstrumentsResultCode.API_TIME_OUT)
                "FAILED"
            }

            try {
                // A null status from handleApiResponse is sent as an empty string.
                val map = mapOf("status" to (result ?: ""))
                ObjectFactoryHolder.getObjectFactory().get(AnalyticsTracker::class.java).apply {

                    val event = createEvent(eventName)
                        map.forEach {
                            event.put(it.key, it.value)
                        }
                    sendEvent(event)

                }
            } catch (e: Exception) {
                Logger.error("EventDebug" , "error in send event")
            }



            }
        }
