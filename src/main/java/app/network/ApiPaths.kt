/*
 * Picks the pay API's path prefix by environment: RELEASE gets "/apis/pg", every other environment
 * gets "/apis/b2b-pg".
 */
package app.network

import app.coroutines.ObjectFactory
import app.coroutines.ObjectFactoryHolder
import com.valdano.intent.sdk.api.models.PhonePeEnvironment

object ApiPaths {
    fun getB2bPgApiSubPath(objectFactory: ObjectFactory): String =
        if (ObjectFactoryHolder.getEnvironment(objectFactory) == PhonePeEnvironment.RELEASE) "/apis/pg" else "/apis/b2b-pg"
}
