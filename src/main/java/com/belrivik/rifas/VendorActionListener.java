/*
 * Opens a dialog for one vendor row. Code 0 asks for a new password; any other code edits the
 * vendor's name, filled in with the current one. Both dialogs hand the field, vendor id, username
 * and a matching mode to VendorUpdateDialogListener on the positive button, and Cancel just
 * closes.
 */
package com.belrivik.rifas;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Listener para acciones de vendedor (restablecer contraseña y editar)
 */
public final class VendorActionListener implements View.OnClickListener {
    public final int action; // 0 = reset password, otro = edit
    public final VendorListAdapter adapter;
    public final long vendorId;
    public final String vendorName;
    public final String username;

    public VendorActionListener(VendorListAdapter adapter, long vendorId, String vendorName, String username, int action) {
        this.action = action;
        this.adapter = adapter;
        this.vendorId = vendorId;
        this.vendorName = vendorName;
        this.username = username;
    }

    @Override
    public final void onClick(View v) {
        VendorManagementActivity activity = adapter.activity;
        
        if (action == 0) {
            // Restablecer contraseña
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_single_input, null);
            EditText etPassword = dialogView.findViewById(R.id.etSingleInputField);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Restablecer Contraseña - " + vendorName);
            builder.setView(dialogView);
            // The listener gets the EditText itself rather than its text, so what is typed after
            // the dialog opens can reach it.
            builder.setPositiveButton("Cambiar", new VendorUpdateDialogListener(activity, etPassword, vendorId, username, 0));
            builder.setNegativeButton("Cancelar", null);
            builder.show();
        } else {
            // Editar nombre
            View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_vendor, null);
            EditText etVendorName = dialogView.findViewById(R.id.etEditVendorName);
            // The field starts with the current name, so saving without edits passes the same name
            // back.
            etVendorName.setText(vendorName);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Editar Nombre del Vendedor");
            builder.setView(dialogView);
            builder.setPositiveButton("Guardar", new VendorUpdateDialogListener(activity, etVendorName, vendorId, username, 1));
            builder.setNegativeButton("Cancelar", null);
            builder.show();
        }
    }
}
