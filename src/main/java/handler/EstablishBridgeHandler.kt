package handler

import app.coroutines.ObjectFactory
import app.logging.Logger

/**
 * Logs the wallet app's answer to establishBridge and keeps it under "establishBridgeResponse".
 */
object EstablishBridgeHandler : (String?) -> Unit {
    override fun invoke(result: String?) {
        Logger.debug("EstablishBridgeHandler", "bridge established with response = $result")
        // Stored even when null; a later init leaves this key unset again.
        ObjectFactory.putValue("establishBridgeResponse", result)
    }
}
