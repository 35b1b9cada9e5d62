/*
 * Shows the account provider's link button on the main thread; a null provider does nothing.
 */
package app.instruments

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PhonePeUserAccount.showLinkButtonLauncher() {
    withContext(Dispatchers.Main) { provider?.showLinkButton() }
}
