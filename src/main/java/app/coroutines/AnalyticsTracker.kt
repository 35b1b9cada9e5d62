/*
 * trackEvent takes the tracker from the factory that init made, and since isEnabled is true that
 * factory keeps one tracker, initialized with itself. Each event is a fresh message carrying
 * eventName, the params, then the merchant, flow and session ids and the time, and it goes onto
 * the process-wide queue as JSON text.
 */
package app.coroutines

import app.core.ServiceAction
import app.logging.Logger
import app.message.BridgeMessage
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import java.util.Collections

/**
 * Builds analytics events and queues them until [EventSyncTask] posts them.
 */
class AnalyticsTracker : ObjectFactoryInitializationStrategy {

    private lateinit var objectFactory: ObjectFactory

    override fun isEnabled(): Boolean = true

    override fun initialize(objectFactory: ObjectFactory, arguments: ArgumentBundle?) {
        this.objectFactory = objectFactory
    }

    fun createEvent(name: String): BridgeMessage =
        objectFactory.get(BridgeMessage::class.java).apply { put("eventName", name) }

    fun sendEvent(event: BridgeMessage) {
        // Fields set here overwrite params of the same key, and a missing store value is put as
        // null, which JSONObject takes as removing the key.
        event.put("merchantId", ObjectFactory.getValue("com.valdano.android.sdk.MerchantId"))
        event.put("flowId", ObjectFactory.getValue("flowId"))
        event.put("sessionId", ObjectFactory.sessionId)
        event.put("time", System.currentTimeMillis())
        queue.add(event.toJsonString())
    }

    // A suspended call resumes with the result its state machine holds.
    fun resume(machine: SuspendStateMachine): Any? = machine.result

    companion object {
        /**
         * Single calls are atomic, but readers that take and then remove must hold the list's own
         * lock, as EventSyncTask does.
         */
        val queue: MutableList<String> = Collections.synchronizedList(ArrayList())

        @JvmStatic
        fun trackEvent(name: String, params: Map<String, Any?>?) {
            // Analytics failures, init not called among them, are logged and never reach the caller.
            try {
                // Before init this throws, so the event is dropped and only logged.
                val tracker = ObjectFactoryHolder.getObjectFactory().get(AnalyticsTracker::class.java)
                val event = tracker.createEvent(name)
                params?.forEach { (key, value) -> event.put(key, value) }
                tracker.sendEvent(event)
            } catch (e: Exception) {
                Logger.error("EventDebug", "error in send event")
            }
        }

        @JvmStatic
        @JvmOverloads
        fun logEvent(serviceAction: ServiceAction, metaData: Map<String, String>? = null) =
            trackEvent(serviceAction.name, metaData)

        @JvmStatic
        fun logError(message: String?) = trackEvent("SDK_ERROR", mapOf("message" to message))
    }
}
