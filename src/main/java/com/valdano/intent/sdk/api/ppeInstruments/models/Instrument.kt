/*
 * Immutable saved instrument; updateAvailability returns a copy with only isAvailable changed and
 * leaves the original as it was.
 */
package com.valdano.intent.sdk.api.ppeInstruments.models

data class Instrument(
    val type: String,
    val title: String,
    val subTitle: String?,
    val logoUrl: String,
    val accountId: String?,
    val isAvailable: Boolean,
    val priority: Int
) {
    fun updateAvailability(available: Boolean): Instrument = copy(isAvailable = available)
}
