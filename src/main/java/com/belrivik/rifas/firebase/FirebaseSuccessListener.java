/*
 * Serves as one success listener for three Firebase tasks, picked by mode, and holds two context
 * objects whose types depend on that mode. Mode 0 handles a sign-in result by saving the user
 * profile and reporting success. Mode 1 scans a raffle query and starts a listener for each vendor
 * raffle that is not yet tracked. Any other mode follows a finished storage upload by requesting
 * the file's download URL.
 */
package com.belrivik.rifas.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class FirebaseSuccessListener implements OnSuccessListener {
    public final int mode;
    public final Object first;
    public final Object second;

    public FirebaseSuccessListener(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onSuccess(Object result) {
        FirebaseUser firebaseUser;
        switch (mode) {
            case 0:
                AuthResult authResult = (AuthResult) result;
                AuthService authService = (AuthService) this.first;
                // Calling getClass throws at once if the service is null.
                authService.getClass();
                firebaseUser = authResult.getUser();
                // When the result has no user, nothing happens and the callback's onSuccess is not
                // called.
                if (firebaseUser != null) {
                    authService.saveUserProfile(firebaseUser, null);
                    ((AuthCallback) this.second).onSuccess();
                    return;
                }
                return;
            case 1:
                QuerySnapshot querySnapshot = (QuerySnapshot) result;
                VendorSyncManager vendorSyncManager = (VendorSyncManager) this.first;
                vendorSyncManager.getClass();
                Iterator<QueryDocumentSnapshot> it = querySnapshot.iterator();
                while (true) {
                    // The loop exits only through the return once the iterator is exhausted, and
                    // logs how many entries registrations holds at that moment.
                    boolean hasNext = it.hasNext();
                    HashMap registrations = vendorSyncManager.registrations;
                    if (!hasNext) {
                        Log.d("GENERAL_SYNC", "Firebase search complete. Total vendor listeners: " + registrations.size());
                        return;
                    }
                    DocumentSnapshot next = it.next();
                    Map<String, Object> data = next.getData();
                    if (data != null) {
                        String name = (String) data.get("name");
                        // Accepts names that begin with the base name followed by " - Vendedor",
                        // and skips any that contain GENERAL.
                        if (name != null && name.startsWith(vendorSyncManager.baseName + " - Vendedor")) {
                            if (!name.contains("GENERAL")) {
                                String id = next.getId();
                                String vendorName = "";
                                if (name.contains(" - Vendedor")) {
                                    // Skips the three characters of " - " so the key starts at
                                    // Vendedor: for base name Rifa and name "Rifa - Vendedor 2",
                                    // the key is "Vendedor 2".
                                    vendorName = name.substring(name.indexOf(" - Vendedor") + 3);
                                }
                                // A vendor key already in registrations is not subscribed again,
                                // so repeated scans add no duplicate listeners.
                                if (!registrations.containsKey(vendorName)) {
                                    Log.d("GENERAL_SYNC", "Found vendor raffle in Firebase: " + name + " (ID: " + id + ")");
                                    // In this mode the second context object must be the Firestore
                                    // client.
                                    vendorSyncManager.listenToVendorRaffle((FirebaseFirestore) this.second, id, vendorName);
                                }
                            }
                        }
                    }
                }
            default:
                UploadTask.TaskSnapshot taskSnapshot = (UploadTask.TaskSnapshot) result;
                Log.d("SimpleSyncService", "Upload successful, getting download URL...");
                UploadCallback uploadCallback = (UploadCallback) this.second;
                ((StorageReference) this.first).getDownloadUrl().addOnSuccessListener(new DownloadUrlListener(uploadCallback, 5)).addOnFailureListener(new UploadFailureListener(uploadCallback, 1));
                return;
        }
    }
}
