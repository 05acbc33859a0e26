package tasks;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.belrivik.rifas.firebase.UploadCallback;

/**
 * Hands the download URL of an uploaded image to the upload callback.
 */
public final class TaskSuccessListener implements OnSuccessListener {
    public final UploadCallback callback;
    public final int kind;

    public TaskSuccessListener(UploadCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        String url = ((Uri) result).toString();
        Log.d("SimpleSyncService", "Download URL obtained: " + url);
        callback.onResult(url);
    }
}
