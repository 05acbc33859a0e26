package com.belrivik.rifas;

import android.widget.CompoundButton;
import android.widget.Toast;

/**
 * Listener para cambiar el estado de un vendedor
 */
public final class VendorStatusListener implements CompoundButton.OnCheckedChangeListener {
    public final VendorListAdapter adapter;
    public final long vendorId;

    public VendorStatusListener(VendorListAdapter adapter, long vendorId) {
        this.adapter = adapter;
        this.vendorId = vendorId;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VendorManagementActivity activity = adapter.activity;
        // The switch has already moved when this runs, so the stored status is written straight
        // from isChecked and no reload of the list follows.
        activity.databaseHelper.updateVendorStatus(vendorId, isChecked);
        Toast.makeText(activity, isChecked ? "Vendedor activado" : "Vendedor desactivado", Toast.LENGTH_SHORT).show();
    }
}
