package androidx.fragment.app;

import androidx.core.app.SharedElementCallback;

import java.util.ArrayList;

/**
 * Shared-element hook of a fragment transition.
 */
public final class SharedElementNotifier {

    /** Tells the entering side's shared-element callback (the leaving fragment's on a pop) that the transition starts. */
    public static void callSharedElementStart(Fragment inFragment, Fragment outFragment, boolean isPop) {
        // On a pop the fragments swap roles, so the leaving fragment's enter callback is asked;
        // with no callback nothing is sent.
        SharedElementCallback callback = isPop ? outFragment.getEnterTransitionCallback() : inFragment.getEnterTransitionCallback();
        if (callback != null) {
            callback.onSharedElementStart(new ArrayList<>(), new ArrayList<>(), null);
        }
    }
}
