/*
 * Continues an image upload once anonymous sign-in completes. On success it passes the stored user
 * ID, storage path, raffle ID and callback to SimpleSyncService.uploadImage. On failure it logs
 * the exception and reports a null URL to the callback.
 */
package com.belrivik.rifas.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class AuthCompleteListener implements OnCompleteListener {
    public final SimpleSyncService service;
    public final String userId;
    public final String storagePath;
    public final long raffleId;
    public final UploadCallback callback;

    public AuthCompleteListener(SimpleSyncService service, String userId, String storagePath, long raffleId, UploadCallback callback) {
        this.service = service;
        this.userId = userId;
        this.storagePath = storagePath;
        this.raffleId = raffleId;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            Log.d("SimpleSyncService", "Anonymous auth successful, proceeding with upload");
            SimpleSyncService.uploadImage(this.userId, this.storagePath, this.raffleId, this.callback);
            return;
        }

        Exception e = task.getException();
        Log.e("SimpleSyncService", "Anonymous auth failed", e);
        // A null URL is how failure reaches UploadCallback, matching what UploadFailureListener
        // sends when an upload step fails.
        this.callback.onResult(null);
    }
}
