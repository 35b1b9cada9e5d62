/*
 * Hides the account provider's link button on the main thread and passes the reason; a null
 * provider does nothing.
 */
package app.instruments

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PhonePeUserAccount.hideLinkButtonLauncher(reason: LinkButtonHideReason) {
    withContext(Dispatchers.Main) { provider?.hideLinkButton(reason) }
}
