/*
 * Handles the OK button of a vendor edit dialog: mode 0 changes the vendor's password, and any
 * other mode changes the name. Each path trims the typed text and rejects it if empty. It then
 * writes the local database first and, only if that succeeds, sends the same change to the
 * vendor's document in the Firestore "vendors" collection. The success toast appears as soon as
 * the local write succeeds, and VendorUpdateFailureListener reports any later cloud failure
 * separately, so the local and cloud copies can differ.
 */
package com.belrivik.rifas;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;
import com.belrivik.rifas.firebase.LogSuccessListener;
import com.belrivik.rifas.firebase.FirebaseManager;

import java.util.HashMap;

public final class VendorUpdateDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final VendorManagementActivity activity;
    public final EditText input;
    public final long vendorId;
    public final String vendorDocId;

    public VendorUpdateDialogListener(VendorManagementActivity activity, EditText input, long vendorId, String vendorDocId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.input = input;
        this.vendorId = vendorId;
        this.vendorDocId = vendorDocId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String vendorDocId = this.vendorDocId;
        // The same vendorId and vendorDocId identify both the database row and the Firestore
        // document.
        long vendorId = this.vendorId;
        EditText input = this.input;
        VendorManagementActivity activity = this.activity;
        switch (mode) {
            case 0:
                VendorManagementActivity vendorActivity = activity;
                // An empty entry ends here with a toast, and nothing is saved.
                String newPassword = InputText.trimmedText(input);

                if (newPassword.isEmpty()) {
                    Toast.makeText(vendorActivity, "La contraseña no puede estar vacía", Toast.LENGTH_SHORT).show();
                } else {
                    // The hash is computed from the document id and the new password, and that one
                    // value is saved both locally and in the cloud.
                    String passwordHash = PasswordHasher.hash(vendorDocId, newPassword);
                    boolean success = vendorActivity.databaseHelper.updateVendorPassword(vendorId, passwordHash);
                    if (success) {
                        FirebaseFirestore firestore = FirebaseManager.getInstance().getFirestore();
                        // Without Firestore the change stays local only and the user still sees
                        // the success toast; only the log records the missed cloud write.
                        if (firestore == null) {
                            Log.e("VENDOR_UPDATE", "Firebase not initialized");
                        } else {
                            Log.d("VENDOR_UPDATE", "Updating password for vendor: " + vendorDocId);
                            HashMap<String, Object> passwordUpdate = new HashMap<String, Object>();
                            passwordUpdate.put("password", passwordHash);
                            // Firestore update() changes only the listed fields and fails if the
                            // document does not exist. That failure reaches the failure listener
                            // in mode 0, the password warning.
                            passwordUpdate.put("passwordChangedAt", Timestamp.now());
                            firestore.collection("vendors")
                                    .document(vendorDocId)
                                    .update(passwordUpdate)
                                    .addOnSuccessListener(new LogSuccessListener(3))
                                    .addOnFailureListener(new VendorUpdateFailureListener(vendorActivity, 0));
                        }
                        Toast.makeText(vendorActivity, "Contraseña actualizada exitosamente", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(vendorActivity, "Error al actualizar la contraseña", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            default:
                VendorManagementActivity vendorActivity2 = activity;
                String newName = InputText.trimmedText(input);

                if (newName.isEmpty()) {
                    Toast.makeText(vendorActivity2, "El nombre no puede estar vacío", Toast.LENGTH_SHORT).show();
                } else {
                    // Update local database first
                    boolean success = vendorActivity2.databaseHelper.updateVendorName(vendorId, newName);
                    if (success) {
                        // ALWAYS update Firebase
                        FirebaseFirestore firestore = FirebaseManager.getInstance().getFirestore();
                        if (firestore == null) {
                            Log.e("VENDOR_UPDATE", "Firebase not initialized");
                        } else {
                            Log.d("VENDOR_UPDATE", "Updating name for vendor: " + vendorDocId + " to: " + newName);
                            // Failure mode 1 selects the name warning in
                            // VendorUpdateFailureListener.
                            firestore.collection("vendors")
                                    .document(vendorDocId)
                                    .update("name", newName)
                                    .addOnSuccessListener(new LogSuccessListener(4))
                                    .addOnFailureListener(new VendorUpdateFailureListener(vendorActivity2, 1));
                        }

                        Toast.makeText(vendorActivity2, "Nombre actualizado exitosamente", Toast.LENGTH_SHORT).show();
                        // Reloads the raffle's vendors and sets a new adapter, so the list shows
                        // the new name; the password path does no such refresh.
                        vendorActivity2.vendors = vendorActivity2.databaseHelper.getVendorsByRaffleId(vendorActivity2.raffleId);
                        VendorListAdapter adapter = new VendorListAdapter(vendorActivity2);
                        vendorActivity2.vendorList.setAdapter(adapter);
                    } else {
                        Toast.makeText(vendorActivity2, "Error al actualizar el nombre", Toast.LENGTH_SHORT).show();
                    }
                }
                return;
        }
    }
}
