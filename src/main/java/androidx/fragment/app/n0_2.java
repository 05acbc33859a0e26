package androidx.fragment.app;

/**
 * One fragment's side of a transition.
 */
public final class n0_2 {
    public final Fragment c;

    public n0_2(Fragment c) {
        this.c = c;
    }
}
