/*
 * Keeps the fields of one suspended call on AnalyticsTracker in a ContinuationImpl subclass, which
 * needs the suppressed visibility checks; each resumption stores the result, marks label and
 * passes itself back to owner.resume.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.coroutines

import app.prefs.ProductionPreferences
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

/**
 * Holds the state of a suspending call on [AnalyticsTracker] between resumptions.
 */
class SuspendStateMachine(
    private val owner: AnalyticsTracker,
    continuation: Continuation<Any?>?,
) : ContinuationImpl(continuation) {
    var stage: Int = 0
    var request: ProductionPreferences? = null
    var timeoutMillis: Long? = null
    var source: AnalyticsTracker? = null
    var completed: Ref.BooleanRef? = null
    var result: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Setting the sign bit keeps the low bits, so label 1 becomes -2147483647, a negative
        // value owner.resume can tell apart from a fresh label.
        this.label = this.label or Int.MIN_VALUE
        return owner.resume(this)
    }
}
