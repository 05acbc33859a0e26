package com.belrivik.rifas.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.res.Configuration;

/**
 * Utility class for creating notification channels
 */
public abstract class NotificationUtils {
    /**
     * Create notification channel for raffle updates
     */
    public static NotificationChannel createNotificationChannel() {
        // High importance lets raffle notifications appear as heads-up alerts. The channel still
        // has to be registered with NotificationManager.
        return new NotificationChannel("raffle_notifications", "Notificaciones de Rifas", NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Set color mode on the Configuration
     */
    public static void setColorMode(Configuration config, int colorMode) {
        // Sets the field on the given Configuration, with no copy made.
        config.colorMode = colorMode;
    }
}
