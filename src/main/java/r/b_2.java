package r;

/**
 * Marker argument of one DeferredDispatchTask constructor.
 */
public final class b_2 {
}
