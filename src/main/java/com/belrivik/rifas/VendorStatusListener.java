/*
 * Saves a vendor's active flag when its switch is toggled: first to the local database through
 * updateVendorStatus, then to the isActive field of the vendor's document in the vendors
 * collection.
 */
package com.belrivik.rifas;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.belrivik.rifas.firebase.FirebaseManager;

/**
 * Listener para cambiar el estado de un vendedor
 */
public final class VendorStatusListener implements CompoundButton.OnCheckedChangeListener {
    public final VendorListAdapter adapter;
    public final long vendorId;
    public final String username;

    public VendorStatusListener(VendorListAdapter adapter, long vendorId, String username) {
        this.adapter = adapter;
        this.vendorId = vendorId;
        this.username = username;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VendorManagementActivity activity = adapter.activity;
        activity.databaseHelper.updateVendorStatus(vendorId, isChecked);
        // Vendor sign-in reads isActive from the vendors/{username} document
        FirebaseManager.getInstance().getFirestore().collection("vendors").document(username).update("isActive", isChecked);
        // The toast appears right away, without waiting for the Firestore update to finish or
        // checking whether it succeeded.
        Toast.makeText(activity, isChecked ? "Vendedor activado" : "Vendedor desactivado", Toast.LENGTH_SHORT).show();
    }
}
