/*
 * Checks whether notifications can be posted and, if not, shows a dialog whose buttons go to
 * SettingsClickListener or NotifDecisionListener. The messaging token is requested on every start
 * call, whether or not the dialog shows. requestNotificationPermission asks for the runtime
 * permission directly.
 */
package com.belrivik.rifas;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import app.prompts.NotifDecisionListener;
import app.prompts.SettingsClickListener;
import app.prompts.TaskLogListener;

/**
 * Notification permission helper of the home screen (log tag NotificationPermHelper).
 */
public final class NotificationPermissionHelper {
    public final Object owner;

    public NotificationPermissionHelper(HomeActivity owner) {
        this.owner = owner;
    }

    /** Offers to turn notifications on while they are off, then logs the messaging token. */
    public final void start(HomeActivity activity) {
        // A finishing activity gets neither the dialog nor the token request.
        if (activity.isFinishing()) {
            return;
        }
        // From Android 13 the runtime permission decides. Older versions have no such permission,
        // so the app-level notification switch is checked instead.
        boolean enabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                : NotificationManagerCompat.from(activity).areNotificationsEnabled();
        if (!enabled) {
            new AlertDialog.Builder(activity)
                    .setTitle("Notificaciones")
                    .setMessage("Active las notificaciones para saber cuándo se reservan o venden sus boletos.")
                    .setPositiveButton("Activar", new SettingsClickListener(this, activity, 1))
                    .setNegativeButton("Más tarde", new NotifDecisionListener(0))
                    .show();
        }
        // This runs whether or not the dialog was shown, and TaskLogListener kind 0 handles the
        // result.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TaskLogListener(0));
    }

    public final void requestNotificationPermission(HomeActivity activity) {
        // The result comes back to the activity's permission callback under request code 1001.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
    }
}
