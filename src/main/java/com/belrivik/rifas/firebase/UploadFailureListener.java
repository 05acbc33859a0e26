/*
 * Turns a failed upload step into a null result for the UploadCallback. kind picks the log
 * message: 0 is for the image upload itself, and any other value is for fetching the download URL.
 */
package com.belrivik.rifas.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class UploadFailureListener implements OnFailureListener {
    public final UploadCallback callback;
    public final int kind;

    public UploadFailureListener(UploadCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception exception) {
        switch (this.kind) {
            case 0:
                // Only kind 0 puts the exception message into the log text, and both kinds pass
                // null to the callback.
                Log.e("SimpleSyncService", "Failed to upload image: " + exception.getMessage(), exception);
                this.callback.onResult(null);
                break;
            default:
                Log.e("SimpleSyncService", "Failed to get download URL", exception);
                this.callback.onResult(null);
                break;
        }
    }
}
