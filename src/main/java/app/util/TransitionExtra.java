package app.util;

/**
 * Marker argument of one DeferredDispatchTask constructor.
 */
public final class TransitionExtra {
}
