// Stand-in for Firebase Cloud Messaging (not served here): hands out a random token kept for the
// install (a file in the app's temporary/cache folder). No messages arrive from a server.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        String token = null;
        Exception error = null;
        try {
            // The file is read and written on the calling thread here, even the main thread, while
            // Firebase does its token work in the background.
            token = readToken();
        } catch (Exception e) {
            error = e;
        }
        String result = token;
        Exception failure = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) source.setException(failure);
            else source.setResult(result);
        });
        return source.getTask();
    }

    private static synchronized String readToken() throws Exception {
        File file = new File(System.getProperty("java.io.tmpdir"), "fcm_token");
        if (file.exists()) return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        Files.write(file.toPath(), token.getBytes(StandardCharsets.UTF_8));
        return token;
    }
}
