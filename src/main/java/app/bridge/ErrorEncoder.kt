package app.bridge

import android.util.Base64
import app.errors.ErrorCode
import java.nio.charset.Charset
import org.json.JSONObject

object ErrorEncoder {
    /** Builds a JSON error payload and returns it Base64-encoded without line wraps. */
    @JvmStatic
    fun encodeError(code: ErrorCode, message: String?): String {
        // The JSON text is turned into UTF-8 bytes before Base64, so non-ASCII message text
        // survives the encoding.
        return JSONObject().apply {
            put("code", code)
            // A null message leaves the "message" key out entirely rather than writing a JSON
            // null.
            message?.let { put("message", it) }
            put("os", "Android")
        }.toString().toByteArray(Charset.forName("UTF-8")).let { json ->
            Base64.encodeToString(json, Base64.NO_WRAP)
        }
    }
}
