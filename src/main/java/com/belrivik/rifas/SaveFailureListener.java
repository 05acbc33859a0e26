/*
 * Handles a failed Firestore task in one of two ways. Kind 0 treats target as the vendor id String
 * and logs the failed vendor save with its stack trace. Any other kind shows the error in a toast
 * over the TicketGridActivity held in target, then finishes that activity.
 */
package com.belrivik.rifas;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

public final class SaveFailureListener implements OnFailureListener {
    public final int kind;
    public final Object target;
    public SaveFailureListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onFailure(Exception e) {
        switch (this.kind) {

            case 0x0: // CreateRaffleActivity vendor save
                Log.e("Firebase", "Error al guardar vendedor " + (String) this.target + ": " + e.getMessage());
                e.printStackTrace();
                return;

            default: // 0x1 — TicketGridActivity raffle sync
                android.util.Log.e("FIREBASE_SYNC", "Error syncing raffle: " + e.getMessage());
                Toast.makeText(((TicketGridActivity) this.target), "Error al sincronizar: " + e.getMessage(), Toast.LENGTH_LONG).show();
                ((TicketGridActivity) this.target).finish();
                return;
        }
    }
}
