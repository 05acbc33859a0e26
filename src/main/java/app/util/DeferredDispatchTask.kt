/*
 * Packs one of three deferred actions into a single Runnable: a transition dispatch, a
 * shared-element start callback, or a lifecycle event. Each constructor sets kind and stores its
 * two operands in first and second, and run casts them back according to kind. For the first two
 * kinds, flag carries isStart; for the lifecycle kind, it guards against running twice.
 */
package app.util

import androidx.fragment.app.SharedElementNotifier
import androidx.fragment.app.TransitionSide
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry

class DeferredDispatchTask : Runnable {
    /**
     * Selects how run reads first and second; any value other than TRANSITION or SHARED_ELEMENT
     * takes the lifecycle branch.
     */
    val kind: Int
    val first: Any
    val second: Any
    var flag: Boolean = false

    /** Dispatches the record through the host's dispatcher. */
    constructor(host: TransitionHost, record: TransitionRecord, isStart: Boolean) {
        kind = TRANSITION
        // The record goes in first and the host in second, the reverse of the parameter order, so
        // run casts them that way.
        first = record
        second = host
        flag = isStart
    }

    /**
     * Calls SharedElementNotifier.callSharedElementStart with both sides' fragments and the flag;
     * [extra] is not used.
     */
    constructor(first: TransitionSide, second: TransitionSide, isStart: Boolean, extra: TransitionExtra) {
        kind = SHARED_ELEMENT
        this.first = first
        this.second = second
        flag = isStart
    }

    /** Handles the lifecycle event on the registry only once. */
    constructor(registry: LifecycleRegistry, event: Lifecycle.Event) {
        kind = LIFECYCLE
        first = registry
        second = event
    }

    override fun run() {
        when (kind) {
            TRANSITION -> (second as TransitionHost).dispatcher.dispatch(first as TransitionRecord, flag)
            SHARED_ELEMENT -> SharedElementNotifier.callSharedElementStart(
                (first as TransitionSide).fragment,
                (second as TransitionSide).fragment,
                flag,
            )
            else -> {
                // flag starts false for this kind and is set only after the event is handled, so
                // later runs do nothing.
                if (!flag) {
                    (first as LifecycleRegistry).handleLifecycleEvent(second as Lifecycle.Event)
                    flag = true
                }
            }
        }
    }

    private companion object {
        const val TRANSITION = 0
        const val SHARED_ELEMENT = 1
        const val LIFECYCLE = 2
    }
}
