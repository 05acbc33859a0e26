package com.google.firebase.appcheck.internal;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.belrivik.rifas.firebase.AuthCallback;
import com.belrivik.rifas.firebase.FirestoreSuccessCallback;
import com.belrivik.rifas.firebase.SyncCallback;

/**
 * App failure listener (not App Check): reports the failure message to the callback, typed by
 * kind: 2 and 3 sign-up and sign-in (AuthCallback), 4 share link (FirestoreSuccessCallback), any
 * other raffle creation (SyncCallback).
 */
public final class b_2 implements OnFailureListener {
    public final Object callback;
    public final int kind;

    public b_2(Object callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception e) {
        Log.e("Firebase", "Operation failed (" + kind + "): " + e.getMessage(), e);
        switch (kind) {
            case 2:
            case 3:
                ((AuthCallback) callback).onError(e.getMessage());
                return;
            case 4:
                ((FirestoreSuccessCallback) callback).onError(e.getMessage());
                return;
            default:
                ((SyncCallback) callback).onError(e.getMessage());
        }
    }
}
