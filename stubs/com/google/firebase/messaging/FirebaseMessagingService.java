// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served here): a Service the
// app extends; subclasses get messages and new tokens through the two overridable methods.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
