package com.valdano.intent.sdk.api.models

// The framework that the merchant app calls the SDK from.
enum class SDKType {
    NATIVE,
    REACT_NATIVE,
    FLUTTER
}
