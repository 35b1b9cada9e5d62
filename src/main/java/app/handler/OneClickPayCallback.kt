/*
 * Serves as the handler of a bridge call. A null answer fills the error slot with an encoded
 * GENERIC_EXCEPTION, and any other answer goes in the data slot.
 */
package app.handler

import android.util.Base64
import app.bridge.ErrorEncoder
import app.errors.ErrorCode

/**
 * Passes the wallet app's one-click answer, Base64-encoded, to the page's callback.
 */
class OneClickPayCallback(
    private val handler: BridgeCallbackHandler,
    private val callback: String?,
    private val context: String?
) : (String?) -> Unit {
    override fun invoke(result: String?) {
        if (result == null) {
            handler.sendCallback(
                callback,
                ErrorEncoder.encodeError(ErrorCode.GENERIC_EXCEPTION, "no answer from the app"),
                null,
                context,
                null
            )
        } else {
            // NO_WRAP keeps the encoded answer free of line breaks.
            handler.sendCallback(callback, null, null, context, Base64.encodeToString(result.toByteArray(), Base64.NO_WRAP))
        }
    }
}
