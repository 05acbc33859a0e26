package app.util

/** A transition handed to a [TransitionDispatcher]. */
class TransitionRecord

/** Receives transition records at their start or end. */
fun interface TransitionDispatcher {
    /**
     * isStart is true at the record's start and false at its end.
     */
    fun dispatch(record: TransitionRecord, isStart: Boolean)
}

/** Owner of the dispatcher that deferred transition records go to. */
class TransitionHost(val dispatcher: TransitionDispatcher)
