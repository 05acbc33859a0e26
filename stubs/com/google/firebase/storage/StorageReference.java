// Stand-in for Firebase Cloud Storage's StorageReference (not served here): one object path.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class StorageReference {
    // object path -> file holding its bytes
    private static final Map<String, File> OBJECTS = new HashMap<>();
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** Copies the stream into a new file and records it under this path. The caller closes the stream. */
    public Task<UploadTask.TaskSnapshot> putStream(InputStream stream) {
        try {
            File file = File.createTempFile("storage", ".bin");
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
            synchronized (OBJECTS) {
                OBJECTS.put(path, file);
            }
            return done(new UploadTask.TaskSnapshot(), null);
        } catch (Exception e) {
            return done(null, e);
        }
    }

    /** A file: Uri that reads the uploaded bytes back; fails when nothing was uploaded here. */
    public Task<Uri> getDownloadUrl() {
        File file;
        synchronized (OBJECTS) {
            file = OBJECTS.get(path);
        }
        // A plain FirebaseException here; Cloud Storage fails with a StorageException for a
        // missing object.
        if (file == null) return done(null, new FirebaseException("Object does not exist at location: " + path));
        return done(Uri.fromFile(file), null);
    }

    private static <T> Task<T> done(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) source.setException(error);
            else source.setResult(result);
        });
        return source.getTask();
    }
}
