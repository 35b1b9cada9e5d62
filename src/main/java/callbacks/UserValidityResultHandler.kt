/*
 * Converts a raw string result into a UserValidityStatus and delivers it to the callback through
 * sendValidateUserResult.
 */
package callbacks

import com.valdano.intent.sdk.api.PhonePeKt
import com.valdano.intent.sdk.api.UserValidityCallback
import com.valdano.intent.sdk.api.UserValidityStatus
import org.json.JSONException
import org.json.JSONObject

class UserValidityResultHandler(private val callback: UserValidityCallback) :
    Function1<String?, Unit> {
    override fun invoke(result: String?) {
        when {
            // A null or empty result is treated as valid (true), not as a failure.
            result.isNullOrEmpty() -> {
                PhonePeKt.sendValidateUserResult(
                    UserValidityStatus.getValidityStatus(true),
                    callback
                )
            }

            else -> {
                try {
                    val json = JSONObject(result)
                    // With no default given, a missing key gives false, unlike the empty-result
                    // case; for example, {} maps to invalid.
                    val response = json.optBoolean("isPhoneNumberValid")
                    PhonePeKt.sendValidateUserResult(UserValidityStatus.getValidityStatus(response), callback)
                } catch (e: JSONException) {
                    PhonePeKt.sendValidateUserResult(
                        UserValidityStatus.getValidityStatus(false),
                        callback
                    )
                }
            }
        }
    }
}
