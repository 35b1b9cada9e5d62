/*
 * The reason passed to hideLinkButton for hiding the link button.
 */
package com.valdano.intent.sdk.api.ppeInstruments.models

enum class LinkButtonHideReason {
    CONSENT_GRANTED,
    CONSENT_LIMIT_BREACHED,
    INVALID_CONSENT_URL,
    PPE_APP_NOT_FOUND_TO_HANDLE_INTENT
}
