/*
 * Listens to a Firestore document holding vendor sales stats. Each update reads the "sales" and
 * "totalAmount" fields and, when both are present, posts a VendorSalesSubtitleTask to the
 * activity's UI thread. Errors are logged and dropped; a missing document or field triggers
 * nothing.
 */
package com.belrivik.rifas;

import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

public final class VendorStatsListener implements EventListener {
    public final TicketGridActivity activity;

    public VendorStatsListener(TicketGridActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onEvent(Object value, FirebaseFirestoreException error) {
        // The listener is raw, so the value is cast here; any other snapshot type would throw
        // ClassCastException.
        DocumentSnapshot snapshot = (DocumentSnapshot) value;
        TicketGridActivity activity = this.activity;
        if (error != null) {
            Log.e("VENDOR_STATS", "Error listening to vendor stats: " + error.getMessage());
            return;
        }
        if (snapshot != null && snapshot.exists()) {
            Long sales = snapshot.getLong("sales");
            Double totalAmount = snapshot.getDouble("totalAmount");
            if (sales != null && totalAmount != null) {
                activity.runOnUiThread(new VendorSalesSubtitleTask(activity, sales, totalAmount, 7));
            }
        }
    }
}
