/*
 * Value record of one installed UPI app: its package, display name and version.
 */
package com.valdano.intent.sdk.api

data class UPIApplicationInfo(val packageName: String, val applicationName: String, val version: Long)
