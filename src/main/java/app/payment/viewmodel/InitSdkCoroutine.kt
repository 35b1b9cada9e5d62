/*
 * Suspends until ObjectFactoryHolder runs a MappingIdRequest and reports through
 * ContinuationResumer, then returns that nullable string.
 */
package app.payment.viewmodel

import app.bridge2.MappingIdRequest
import app.coroutines.ObjectFactoryHolder
import kotlin.coroutines.suspendCoroutine

internal suspend fun PaymentViewModel.initSdk(): String? = suspendCoroutine {
        ObjectFactoryHolder.execute(
            objectFactory,
            MappingIdRequest(objectFactory,),
            ContinuationResumer(it),
        )
}
