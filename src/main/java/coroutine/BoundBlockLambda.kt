/*
 * Wraps a two-argument block and a fixed receiver as a suspend lambda whose body passes the
 * receiver, not the invoke argument, together with itself as the continuation. invoke builds a
 * fresh copy through create and starts it with a Unit result. invokeSuspend then runs as a
 * two-state machine driven by label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure

/** Coroutine body that calls [block] with [receiver]. */
class BoundBlockLambda(
    val block: Function2<Any?, Any?, Any?>,
    val receiver: Any?,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {
    var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.throwOnFailure()
                // label is advanced before block runs, so a resume after suspension lands in state
                // 1 and returns the resumed value.
                label = 1
                val r = block.invoke(receiver, this)
                if (r === suspended) return suspended
                return r
            }
            1 -> {
                result.throwOnFailure()
                return result.getOrNull()
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    /**
     * Each copy starts at label 0, so every invoke runs block from the start.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        BoundBlockLambda(block, receiver, completion as Continuation<Any?>)

    override fun invoke(value: Any?, completion: Any?): Any? =
        (create(value as LambdaScope, completion as Continuation<*>) as BoundBlockLambda).invokeSuspend(Result.success(Unit))
}
