/*
 * Logs a fixed message for a completed Firebase operation, and the message is picked by kind. The
 * result object is never read, so the same listener fits any Task type.
 */
package com.belrivik.rifas.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Success listener that only logs; kind names the operation.
 */
public final class LogSuccessListener implements OnSuccessListener {
    public final int kind;

    public LogSuccessListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        // Kinds 2 to 7 each map to one message, for example kind 3 logs the password update under
        // VENDOR_UPDATE.
        switch (kind) {
            case 2:
                Log.d("VENDOR_STATS", "Vendor sales updated in Firebase");
                return;
            case 3:
                Log.d("VENDOR_UPDATE", "Password updated in Firebase");
                return;
            case 4:
                Log.d("VENDOR_UPDATE", "Name updated in Firebase");
                return;
            case 5:
                Log.d("AuthService", "User data updated");
                return;
            case 6:
                Log.d("FirebaseManager", "Firestore connection test OK");
                return;
            case 7:
                Log.d("LOGOUT", "Firestore cache cleared");
                return;
            // Any other kind, including 0, 1 and 8 or more, logs the new-raffle ticket metadata
            // message.
            default:
                Log.d("SimpleSyncService", "Ticket metadata created for new raffle");
        }
    }
}
