package com.valdano.intent.sdk.core

import app.coroutines.ArgumentBundle
import app.coroutines.ObjectFactory

/**
 * A class that the [ObjectFactory] sets up after it builds one: [isEnabled] true means the factory
 * keeps that one instance and hands it out again.
 */
interface ObjectFactoryInitializationStrategy {
    fun isEnabled(): Boolean

    /**
     * Arguments may be null. The implementations here fall back to an empty bundle or ignore them.
     */
    fun initialize(objectFactory: ObjectFactory, arguments: ArgumentBundle?)
}
