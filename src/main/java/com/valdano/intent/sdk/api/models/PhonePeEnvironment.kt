/*
 * The environments init takes; ApiPaths and PhonePeConfig treat RELEASE differently from the rest.
 */
package com.valdano.intent.sdk.api.models

enum class PhonePeEnvironment {
    RELEASE,
    SANDBOX,
    STAGE,
    STAGE_SIMULATOR
}
