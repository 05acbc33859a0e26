package com.belrivik.rifas.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Reports a failure's message to the callback, typed by kind: 2 and 3 sign-up and sign-in
 * (AuthCallback), 4 share link (FirestoreSuccessCallback), any other raffle creation (SyncCallback).
 */
public final class CallbackFailureListener implements OnFailureListener {
    public final Object callback;
    public final int kind;

    public CallbackFailureListener(Object callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception e) {
        // This is logged before the cast, so the failure is recorded even if the callback type is
        // wrong.
        Log.e("Firebase", "Operation failed (" + kind + "): " + e.getMessage(), e);
        // The callback's type must match the kind that was passed, or the cast throws
        // ClassCastException and the callback is never told.
        switch (kind) {
            case 2:
            case 3:
                ((AuthCallback) callback).onError(e.getMessage());
                return;
            case 4:
                ((FirestoreSuccessCallback) callback).onError(e.getMessage());
                return;
            // Kind 5, passed by raffle creation, lands here, as does any kind not listed above.
            default:
                ((SyncCallback) callback).onError(e.getMessage());
        }
    }
}
