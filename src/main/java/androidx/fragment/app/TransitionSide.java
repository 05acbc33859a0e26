package androidx.fragment.app;

/**
 * One fragment's side of a transition.
 */
public final class TransitionSide {
    /**
     * The fragment on this side, fixed at construction.
     */
    public final Fragment fragment;

    public TransitionSide(Fragment fragment) {
        this.fragment = fragment;
    }
}
