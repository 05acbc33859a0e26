/*
 * Lists the vendors held by VendorManagementActivity, each a map with id, username, vendorName,
 * isActive and hasPassword entries. Every row is bound to listeners for the active switch, the
 * password reset, the credentials and the name edit. The adapter reads activity.vendors directly
 * on every call and keeps no copy.
 */
package com.belrivik.rifas;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import app.prompts.ActionClickListener;

import java.util.Map;

/**
 * Adapter para lista de vendedores
 */
public final class VendorListAdapter extends BaseAdapter {
    public final VendorManagementActivity activity;

    public VendorListAdapter(VendorManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.vendors.size();
    }

    @Override
    public final Object getItem(int position) {
        return activity.vendors.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so they shift when vendors are inserted or removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        VendorManagementActivity activity = this.activity;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_vendor, parent, false);
        }

        Map<String, Object> vendor = activity.vendors.get(position);
        TextView tvName = convertView.findViewById(R.id.tvVendorItemName);
        TextView tvUsername = convertView.findViewById(R.id.tvVendorItemUsername);
        Switch switchActive = convertView.findViewById(R.id.switchVendorActive);
        Button btnResetPassword = convertView.findViewById(R.id.btnResetPassword);
        Button btnCredentials = convertView.findViewById(R.id.btnVendorCredentials);
        Button btnEdit = convertView.findViewById(R.id.btnEditVendor);

        tvName.setText((String) vendor.get("vendorName"));

        String usernameText = "Usuario: " + vendor.get("username");
        Boolean hasPassword = (Boolean) vendor.get("hasPassword");
        // Only an explicit false adds the no-password note; a missing hasPassword shows the plain
        // username.
        if (hasPassword != null && !hasPassword) {
            usernameText += " (Sin contraseña)";
        }
        tvUsername.setText(usernameText);
        // Unboxing throws if "isActive" is missing. The recycled row's listener is cleared first,
        // which keeps this call from writing the previous vendor's state to the database.
        switchActive.setOnCheckedChangeListener(null);
        switchActive.setChecked((Boolean) vendor.get("isActive"));

        // id must be present and stored as a Long: a missing entry throws on unboxing, and an
        // Integer throws ClassCastException.
        long vendorId = (Long) vendor.get("id");
        String username = (String) vendor.get("username");
        String vendorName = (String) vendor.get("vendorName");

        // Every button gets a new listener bound to this row's id and name, so a recycled view
        // never acts on the vendor it showed before.
        switchActive.setOnCheckedChangeListener(new VendorStatusListener(this, vendorId, username));
        btnResetPassword.setOnClickListener(new VendorActionListener(this, vendorId, vendorName, username, 0));
        btnCredentials.setOnClickListener(new ActionClickListener(this, username, vendorName, 1));
        btnEdit.setOnClickListener(new VendorActionListener(this, vendorId, vendorName, username, 1));

        return convertView;
    }
}
