/*
 * Callback contract for the saved-instruments flow. It reports a result code with an instruments
 * list that may be null, shows or hides the link button with a reason for hiding, and gives the
 * consent outcome.
 */
package com.valdano.intent.sdk.api.ppeInstruments.contract

import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason

/**
 * What the merchant's screen hears from PhonePeUserAccount, always on the main thread.
 */
interface PhonePeUserAccountProvider {
    fun onInstrumentsReady(resultCode: InstrumentsResultCode, instruments: List<Instrument>?, additionalInfo: String?)

    fun showLinkButton()

    fun hideLinkButton(reason: LinkButtonHideReason)

    fun onConsentGiven()

    fun onConsentNotGiven()
}
