/*
 * Receives ticket query snapshots and routes their changes. For a vendor raffle, added or modified
 * tickets that are reserved or sold are tagged with the vendor name and applied to the GENERAL
 * raffle's grid on the UI thread. For the optimized service, each change of a non-empty snapshot
 * goes to DocumentChangeConsumer.
 */
package com.belrivik.rifas.firebase;

import android.util.Log;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.belrivik.rifas.FirebaseSyncListener;
import com.belrivik.rifas.GeneralTicketUpdateTask;
import com.belrivik.rifas.TicketGridHolder;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Query listener: mode 0 forwards vendor ticket changes to a GENERAL raffle,
 * any other mode hands document changes to the optimized sync service.
 */
public final class SnapshotListener implements EventListener {
    public final int mode;
    public final Object target;
    public final Object payload;

    /**
     * payload is the vendor name String in mode 0 and a FirebaseSyncListener otherwise; the casts
     * in onEvent rely on that pairing.
     */
    public SnapshotListener(int mode, Object target, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onEvent(Object value, FirebaseFirestoreException error) {
        int mode = this.mode;
        QuerySnapshot snapshot = (QuerySnapshot) value;
        Object target = this.target;

        switch (mode) {
            case 0: {
                VendorSyncManager manager = (VendorSyncManager) target;
                String vendorName = (String) this.payload;
                if (error != null) {
                    Log.e("GENERAL_SYNC", "Error listening to vendor raffle " + vendorName + ": " + error.getMessage());
                } else {
                    if (snapshot != null) {
                        List<DocumentChange> updates = snapshot.getDocumentChanges();
                        Iterator<DocumentChange> iterator = updates.iterator();

                        while (iterator.hasNext()) {
                            DocumentChange change = iterator.next();
                            // REMOVED changes are skipped, so deleting a ticket in a vendor raffle
                            // is never forwarded.
                            if (change.getType() != DocumentChange.Type.MODIFIED && change.getType() != DocumentChange.Type.ADDED) {
                                continue;
                            }

                            QueryDocumentSnapshot doc = change.getDocument();
                            Map<String, Object> ticketData = doc.getData();
                            if (ticketData != null) {
                                String id = doc.getId();
                                Boolean reservedValue = (Boolean) ticketData.get("reserved");
                                Boolean isReservedValue = (Boolean) ticketData.get("isReserved");
                                Boolean sold = (Boolean) ticketData.get("sold");
                                Boolean isSoldValue = (Boolean) ticketData.get("isSold");

                                // Both field spellings are accepted and either true value counts;
                                // for example, reserved absent and isReserved true gives
                                // isReserved true, while an absent or false field adds nothing.
                                boolean isReserved = (reservedValue != null && reservedValue) || (isReservedValue != null && isReservedValue);
                                boolean isSold = (sold != null && sold) || (isSoldValue != null && isSoldValue);

                                // Tickets that are neither reserved nor sold are dropped, so a
                                // ticket that becomes free again is not forwarded.
                                if (isReserved || isSold) {
                                    Log.d("GENERAL_SYNC", "Ticket " + id + " updated in vendor " + vendorName
                                            + " (reserved=" + isReserved + ", sold=" + isSold + ")");

                                    // The vendor name is added to the map handed to
                                    // GeneralTicketUpdateTask, alongside the separate vendorName
                                    // argument.
                                    ticketData.put("vendorName", vendorName);
                                    TicketGridHolder grid = manager.raffleContext;
                                    // With no grid context, the change is only logged above and
                                    // then discarded.
                                    if (grid != null) {
                                        Log.d("FIREBASE_SYNC", "Vendor ticket update from " + vendorName + ": " + id);
                                        GeneralTicketUpdateTask updateTask = new GeneralTicketUpdateTask(grid, vendorName, id, ticketData, 2);
                                        // runOnUiThread runs the task at once if this callback is
                                        // already on the UI thread and posts it otherwise, so the
                                        // grid is updated on the UI thread either way.
                                        grid.activity.runOnUiThread(updateTask);
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            }
            default: {
                OptimizedSyncService service = (OptimizedSyncService) target;
                if (error != null) {
                    Log.e("OptimizedSyncService", "Listen failed.", error);
                } else if (snapshot != null && !snapshot.isEmpty()) {
                    FirebaseSyncListener listener = (FirebaseSyncListener) this.payload;
                    snapshot.getDocumentChanges().forEach(new DocumentChangeConsumer(service, listener));
                }
                return;
            }
        }
    }
}
