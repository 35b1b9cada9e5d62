/*
 * Codes that onInstrumentsReady reports: SUCCESS for a fetched list, and each other code names a
 * failure.
 */
package com.valdano.intent.sdk.api.ppeInstruments.models

enum class InstrumentsResultCode {
    SUCCESS,
    SDK_INIT_NOT_CALLED,
    INVALID_TOKEN,
    APP_NOT_INSTALLED,
    FEATURE_NOT_ENABLED,
    NETWORK_UNAVAILABLE,
    OLD_APP,
    APP_COMM_FAILED,
    API_TIME_OUT,
    INVALID_API_RESPONSE,
    DUPLICATE_INTENT_LAUNCH
}
