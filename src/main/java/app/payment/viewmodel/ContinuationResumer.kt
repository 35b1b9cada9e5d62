/*
 * Adapts a coroutine continuation into a string callback; invoking it resumes the waiting
 * coroutine with that value.
 */
package app.payment.viewmodel

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ContinuationResumer(private val continuation: Continuation<String?>) : (String?) -> Unit {
    override fun invoke(result: String?) {
        continuation.resume(result)
    }

}
