/*
 * Receives push messages, turns them into system notifications and records new messaging tokens in
 * Firestore. A data message typed ticket_reserved or ticket_sold gets a Spanish title and body
 * built from its ticket number and buyer name; otherwise a notification payload, if present, is
 * shown as it is. showNotification makes sure the channel exists, copies the data into the intent
 * that opens the home screen, and posts with a time-based id. onNewToken writes the token under
 * the signed-in user's id and, when a username is stored, under that username as well.
 */
package com.belrivik.rifas.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrivik.rifas.HomeActivity;
import com.belrivik.rifas.PayloadMap;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;

public class NotificationService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        boolean shown = false;

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("NotificationService", "Message data payload: " + remoteMessage.getData());
            
            Map<String, String> data = remoteMessage.getData();
            String type = data.get("type");
            String raffleId = data.get("raffleId");
            String ticketNumber = data.get("ticketNumber");
            String buyerName = data.get("buyerName");
            
            if ("ticket_reserved".equals(type) || "ticket_sold".equals(type)) {
                String title = "ticket_reserved".equals(type) ? "Boleto Reservado" : "Boleto Vendido";
                String status = "ticket_reserved".equals(type) ? "reservado" : "vendido";
                // A missing buyer name becomes Cliente: for ticket_sold with ticket 12 and no
                // buyer, the body reads "El boleto #12 fue vendido por Cliente".
                if (buyerName == null) {
                    buyerName = "Cliente";
                }
                String body = "El boleto #" + ticketNumber + " fue " + status + " por " + buyerName;
                
                showNotification(title, body, data);
                shown = true;
            }
        }

        // Check if message contains a notification payload; a message whose data type already
        // showed a notification shows no second one.
        if (!shown && remoteMessage.getNotification() != null) {
            Log.d("NotificationService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // The title or body may be null here; the data map is still copied into the tap
            // intent.
            showNotification(remoteMessage.getNotification().getTitle(), 
                           remoteMessage.getNotification().getBody(), 
                           remoteMessage.getData());
        }
    }

    public final void showNotification(String title, String messageBody, Map data) {
        // Notification channels exist only from Android O onward; creating a channel with an id
        // that already exists adds no second channel, so this runs on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = NotificationUtils.createNotificationChannel();
            notificationChannel.setDescription("Avisos de boletos reservados y vendidos");
            getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        }

        // Open the home screen when the notification is tapped
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP closes the screens above an existing home instance when the tap opens it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        // Copy the message data into the intent extras
        if (data != null) {
            for (Iterator it = data.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = (Map.Entry) it.next();
                // Each entry becomes a string extra under its own key, so HomeActivity receives
                // keys such as type and raffleId.
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        // FLAG_IMMUTABLE is required for pending intents on Android 12 and later. The request code
        // is the notification id, so each notification keeps its own intent and extras instead of
        // reusing an earlier one that is still unused.
        int notificationId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "raffle_notifications")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public final void onNewToken(String token) {
        super.onNewToken(token);
        Log.d("NotificationService", "New FCM token: " + token);
        
        // Save token to Firestore under the signed-in user's id
        String userId = FirebaseManager.getInstance().getCurrentUserId();
        if (userId != null) {
            DocumentReference reference = FirebaseManager.getInstance().getFirestore()
                    .collection("fcmTokens")
                    .document(userId);
            AbstractMap map = new PayloadMap();
            map.put("token", token);
            map.put("updatedAt", System.currentTimeMillis());
            // set without merge replaces the whole document, so only the fields in this map
            // remain.
            reference.set(map);
        }
        
        // Also save under the stored username
        String username = getSharedPreferences("UserPrefs", MODE_PRIVATE).getString("username", null);
        if (username != null && !username.isEmpty()) {
            Log.d("NotificationService", "Also saving token for username: " + username);
            DocumentReference reference = FirebaseManager.getInstance().getFirestore()
                    .collection("fcmTokens")
                    .document(username);
            AbstractMap map = new PayloadMap();
            map.put("token", token);
            map.put("updatedAt", System.currentTimeMillis());
            // userId is null here when nobody is signed in.
            map.put("userId", userId);
            reference.set(map);
        }
    }
}
