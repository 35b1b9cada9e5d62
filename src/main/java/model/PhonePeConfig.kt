/*
 * Resolves the preferences store for the factory's environment: RELEASE gets ProductionPreferences
 * and every other environment gets StagingPreferences, both fetched from the factory.
 */
package model

import app.coroutines.ArgumentBundle
import app.coroutines.ObjectFactory
import app.coroutines.ObjectFactoryHolder
import app.prefs.ProductionPreferences
import app.prefs.SdkPreferencesStore
import app.prefs.StagingPreferences
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy

/**
 * Gives the preferences store of the environment that init was given.
 */
class PhonePeConfig : ObjectFactoryInitializationStrategy {

    /**
     * Set only in initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var store: SdkPreferencesStore

    /**
     * Not kept by the factory, so each instance it builds picks its store from the environment at
     * that moment.
     */
    override fun isEnabled(): Boolean = false

    override fun initialize(objectFactory: ObjectFactory, arguments: ArgumentBundle?) {
        store = if (ObjectFactoryHolder.getEnvironment(objectFactory) == PhonePeEnvironment.RELEASE) {
            objectFactory.get(ProductionPreferences::class.java)
        } else {
            objectFactory.get(StagingPreferences::class.java)
        }
    }
}
