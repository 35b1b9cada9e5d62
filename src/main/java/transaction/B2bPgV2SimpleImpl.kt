package transaction

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.coroutines.ObjectFactory
import app.payment.request.PaymentModeRequest
import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import org.json.JSONException
import org.json.JSONObject

class B2bPgV2SimpleImpl : B2bPgV2Impl() {
    /**
     * The payment screen's intent for a JSON request, as startTransaction builds it for a typed one;
     * a missing or malformed "paymentMode" goes on as an empty one.
     */
    fun getActivityIntent(context: Context, objectFactory: ObjectFactory, request: TransactionRequest): Intent {
        // Malformed JSON, or a "paymentMode" that is missing or not an object, all end as {}, and
        // the type is then "".
        val paymentMode = try {
            JSONObject(request.requestJSON).optJSONObject("paymentMode")
        } catch (e: JSONException) {
            null
        } ?: JSONObject()
        val bundle = Bundle()
        // The activity reads this back under "data_factory" and fails without it.
        bundle.putParcelable("data_factory", objectFactory)
        // Headers are always empty for a JSON request.
        bundle.putSerializable(
            "request",
            PaymentModeRequest(request.token, paymentMode.toString(), paymentMode.optString("type"), emptyMap<String, String>())
        )
        // Null when the request names no target app.
        bundle.putString("openIntentWithApp", request.targetAppPackageName)
        return Intent(context, B2bPgActivity::class.java).apply {
            putExtras(bundle)
            // An existing payment screen is brought back, closing screens above it, rather than a
            // second one started.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
    }
}
