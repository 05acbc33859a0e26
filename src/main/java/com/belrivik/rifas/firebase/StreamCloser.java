/*
 * Closes a FileInputStream when a Task completes, whether it succeeded or failed. A close error is
 * logged instead of thrown out of the completion callback.
 */
package com.belrivik.rifas.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.FileInputStream;

public final class StreamCloser implements OnCompleteListener {
    public final FileInputStream stream;

    public StreamCloser(FileInputStream stream) {
        this.stream = stream;
    }

    @Override
    public final void onComplete(Task task) {
        try {
            stream.close();
        } catch (Exception e) {
            Log.e("SimpleSyncService", "Error closing stream", e);
        }
    }
}
