/*
 * Receives the download Uri that Firebase Storage produces after an image upload, logs it and
 * passes its string form to the UploadCallback.
 */
package com.belrivik.rifas.firebase;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Hands the download URL of an uploaded image to the upload callback.
 */
public final class DownloadUrlListener implements OnSuccessListener {
    public final UploadCallback callback;
    public final int kind;

    public DownloadUrlListener(UploadCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        // The result must be a Uri; any other type fails this cast before the callback is reached.
        String url = ((Uri) result).toString();
        Log.d("SimpleSyncService", "Download URL obtained: " + url);
        callback.onResult(url);
    }
}
