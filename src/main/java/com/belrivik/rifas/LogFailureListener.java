/*
 * Logs failures of Firestore and related tasks from many screens and services, with the tag and
 * message picked by the kind given at construction. Kinds 0 to 0xf each have their own case, and
 * any other value falls to the default branch's metadata message. Some cases pass the exception so
 * its stack trace is logged, while others log only its message.
 */
package com.belrivik.rifas;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.belrivik.rifas.firebase.FirebaseManager;

public final class LogFailureListener implements OnFailureListener {
    /**
     * Each caller chooses its kind; for example, DocumentSuccessListener's ticket fetch passes
     * 0x5. A new message therefore needs a new case, and the existing numbers must keep their
     * meaning.
     */
    public final int kind;
    public LogFailureListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFailure(Exception e) {
        switch (this.kind) {

            case 0x0: // CreateRaffleActivity error
                Log.e("Firebase", "Error al guardar en colección global: " + e.getMessage());
                return;

            case 0x1: // Vendor info update error
                Log.e("Firebase", "Error al actualizar información de vendedores: " + e.getMessage());
                return;

            case 0x2: // HomeActivity error
                Log.e("HOME_ACTIVITY", "Error checking vendor password change", e);

                return;

            case 0x3: // LoginActivityFirebase error
                Log.e("VENDOR_LOGIN", "Failed to sync vendor tickets from Firebase", e);

                return;

            case 0x4: // LoginActivityFirebase error
                Log.e("VENDOR_LOGIN", "Error fetching raffle by ID: " + e.getMessage());

                return;

            case 0x5: // TicketGridActivity error
                android.util.Log.e("FIREBASE_SYNC", "Error syncing tickets: " + e.getMessage());

                return;

            case 0x6: // TicketGridActivity error
                android.util.Log.e("VENDOR_SYNC", "Failed to sync from Firebase", e);

                return;

            case 0x7: // TicketGridActivity error
                android.util.Log.e("VENDOR_SYNC", "Error updating vendor sales: " + e.getMessage());

                return;

            case 0x8: // AuthService error
                Log.e("AuthService", "Failed to update user data", e);

                return;

            case 0x9: // FirebaseManager error
                android.util.Log.e("FirebaseManager", "Firestore connection test failed", e);

                return;

            case 0xa: // FirebaseManager error
                android.util.Log.e("FirebaseManager", "Error clearing Firestore cache", e);

                // This is the only case with an effect beyond logging: after a failed cache clear
                // it calls FirebaseManager.reset().
                FirebaseManager.reset();

                return;

            case 0xb: // Vendor raffle search error
                android.util.Log.e("GENERAL_SYNC", "Error searching vendor raffles in Firebase: " + e.getMessage());

                return;

            case 0xc: // OptimizedSyncService error
                Log.e("OptimizedSyncService", "Failed to sync ticket", e);

                return;

            case 0xd: // SimpleSyncService error
                Log.e("SimpleSyncService", "Failed to update image URL in Firestore", e);

                return;

            case 0xe: // SimpleSyncService error
                Log.e("SimpleSyncService", "INSTANT SYNC FAILED: " + e.getMessage(), e);

                return;

            case 0xf: // SimpleSyncService error
                Log.e("SimpleSyncService", "Failed to check raffle document", e);

                return;

            // Reached by 0x10 and by any kind outside 0 to 0xf, negative values included.
            default: // 0x10 — SimpleSyncService error
                Log.e("SimpleSyncService", "Failed to create metadata", e);

                return;
        }
    }

}
