package app.instruments

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PhonePeUserAccount.instrumentsReadyLauncher(
    code: InstrumentsResultCode,
    list: List<Instrument>?,
    additionalInfo: String?
) {
    // Delivers code, list and additionalInfo on the main thread; list and additionalInfo may be
    // null, and a null provider drops the result.
    withContext(Dispatchers.Main) { provider?.onInstrumentsReady(code, list, additionalInfo) }
}
