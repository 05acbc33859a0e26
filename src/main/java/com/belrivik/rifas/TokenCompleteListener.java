/*
 * Handles the result of fetching the messaging token after sign-in. On success it writes the
 * token, the current time and the signed-in Firebase user id to fcmTokens under the username. On
 * failure it logs and writes nothing.
 */
package com.belrivik.rifas;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.belrivik.rifas.firebase.FirebaseManager;

import java.util.AbstractMap;

/**
 * Stores the messaging token under the username that just signed in, as
 * NotificationService.onNewToken does for a new token.
 */
public final class TokenCompleteListener implements OnCompleteListener {
    public final LoginActivityFirebase activity;
    public final String username;

    public TokenCompleteListener(LoginActivityFirebase activity, String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public final void onComplete(Task task) {
        if (!task.isSuccessful()) {
            Log.w("LoginActivity", "Error getting FCM token", task.getException());
            return;
        }
        AbstractMap map = new PayloadMap();
        // getResult is read only after the success check above, so it holds the token.
        map.put("token", task.getResult());
        map.put("updatedAt", System.currentTimeMillis());
        map.put("userId", FirebaseManager.getInstance().getCurrentUserId());
        // The document id is the username and set replaces the whole document, so each sign-in
        // overwrites the previous token for that name.
        FirebaseManager.getInstance().getFirestore().collection("fcmTokens").document(username).set(map);
    }
}
