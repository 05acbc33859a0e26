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

/**
 * Success handler shared by several Firebase tasks; mode fixes the expected result type and what
 * first and second hold.
 */
public final class FirebaseSuccessListener implements OnSuccessListener {
    public final int mode;
    public final Object first;
    public final Object second;

    public FirebaseSuccessListener(int mode, Object obj, Object obj2) {
        this.mode = mode;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void onSuccess(Object obj) {
        FirebaseUser firebaseUser;
        switch (mode) {
            case 0:
                AuthResult authResult = (AuthResult) obj;
                AuthService authService = (AuthService) this.first;
                authService.getClass();
                firebaseUser = authResult.getUser();
                // A null user ends silently, without calling either callback.
                if (firebaseUser != null) {
                    authService.saveUserProfile(firebaseUser, null);
                    ((AuthCallback) this.second).onSuccess();
                    return;
                }
                return;
            case 1:
                QuerySnapshot querySnapshot = (QuerySnapshot) obj;
                VendorSyncManager vendorSyncManager = (VendorSyncManager) this.first;
                vendorSyncManager.getClass();
                Iterator<QueryDocumentSnapshot> it = querySnapshot.iterator();
                while (true) {
                    boolean hasNext = it.hasNext();
                    HashMap hashMap = vendorSyncManager.registrations;
                    if (!hasNext) {
                        Log.d("GENERAL_SYNC", "Firebase search complete. Total vendor listeners: " + hashMap.size());
                        return;
                    }
                    DocumentSnapshot next = it.next();
                    Map<String, Object> data = next.getData();
                    if (data != null) {
                        String str = (String) data.get("name");
                        // Only names that start with the base name followed by " - Vendedor"
                        // count; any name containing GENERAL is skipped.
                        if (str != null && str.startsWith(vendorSyncManager.baseName + " - Vendedor")) {
                            if (!str.contains("GENERAL")) {
                                String id = next.getId();
                                String str2 = "";
                                if (str.contains(" - Vendedor")) {
                                    // The +3 skips " - ", so the key starts at "Vendedor"; for
                                    // "Rifa - Vendedor 2" the key is "Vendedor 2".
                                    str2 = str.substring(str.indexOf(" - Vendedor") + 3);
                                }
                                // Vendors already in registrations are not listened to twice.
                                if (!hashMap.containsKey(str2)) {
                                    Log.d("GENERAL_SYNC", "Found vendor raffle in Firebase: " + str + " (ID: " + id + ")");
                                    vendorSyncManager.listenToVendorRaffle((FirebaseFirestore) this.second, id, str2);
                                }
                            }
                        }
                    }
                }
            default:
                UploadTask.TaskSnapshot taskSnapshot = (UploadTask.TaskSnapshot) obj;
                Log.d("SimpleSyncService", "Upload successful, getting download URL...");
                UploadCallback uploadCallback = (UploadCallback) this.second;
                ((StorageReference) this.first).getDownloadUrl().addOnSuccessListener(new DownloadUrlListener(uploadCallback, 5)).addOnFailureListener(new UploadFailureListener(uploadCallback, 1));
                return;
        }
    }
}
