package app.core

import app.coroutines.ObjectFactory
import app.coroutines.ObjectFactoryHolder
import app.network.PhonePeHost
import com.valdano.intent.sdk.api.models.PhonePeEnvironment

object ApiUrlBuilder {
    /**
     * API host of the environment + context path + path. The system property
     * "valdano.sdk.apiHost" (for example "http://127.0.0.1:8080") replaces the host.
     */
    fun buildUrl(objectFactory: ObjectFactory, contextPath: String, path: String): String {
        // With no environment stored, getEnvironment gives RELEASE, so the production host.
        val host = System.getProperty("valdano.sdk.apiHost") ?: when (ObjectFactoryHolder.getEnvironment(objectFactory)) {
            PhonePeEnvironment.RELEASE -> PhonePeHost.API_PRODUCTION
            PhonePeEnvironment.SANDBOX -> PhonePeHost.API_UAT
            PhonePeEnvironment.STAGE -> PhonePeHost.API_STAGE
            PhonePeEnvironment.STAGE_SIMULATOR -> PhonePeHost.SIMULATOR_STAGE
        }.url
        return host + contextPath + path
    }
}
