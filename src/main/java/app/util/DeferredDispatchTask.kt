package app.util

import androidx.fragment.app.c0_2
import androidx.fragment.app.n0_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry

/**
 * One runnable type covering three unrelated deferred actions, chosen by which constructor built
 * it.
 */
class DeferredDispatchTask : Runnable {
    val kind: Int
    val first: Any
    val second: Any
    var flag: Boolean = false

    /** Dispatches the record through the host's dispatcher. */
    constructor(host: TransitionHost, record: TransitionRecord, isStart: Boolean) {
        kind = A
        first = record
        second = host
        flag = isStart
    }

    /** Calls c0_2.a with the values of both arguments and the flag; [extra] is not used. */
    constructor(first: n0_2, second: n0_2, isStart: Boolean, extra: r.b_2) {
        kind = B
        this.first = first
        this.second = second
        flag = isStart
    }

    /** Handles the lifecycle event on the registry only once. */
    constructor(registry: LifecycleRegistry, event: Lifecycle.Event) {
        kind = C
        first = registry
        second = event
    }

    /**
     * Casts in each branch rely on the constructor having set first and second for that kind.
     */
    override fun run() {
        when (kind) {
            // The flag passed here is the isStart value given at construction.
            A -> (second as TransitionHost).dispatcher.dispatch(first as TransitionRecord, flag)
            B -> c0_2.a(
                (first as n0_2).c,
                (second as n0_2).c,
                flag,
            )
            else -> {
                // The flag guards against a second run delivering the same event twice; on this
                // path it starts false.
                if (!flag) {
                    (first as LifecycleRegistry).handleLifecycleEvent(second as Lifecycle.Event)
                    flag = true
                }
            }
        }
    }

    private companion object {
        const val A = 0
        const val B = 1
        const val C = 2
    }
}
