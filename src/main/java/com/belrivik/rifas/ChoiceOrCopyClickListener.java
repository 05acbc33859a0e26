/*
 * Handles a dialog button press in one of two ways, chosen by mode. Modes 0 and 1 put the first
 * entry of a String array back into the modeDropdown of a CreateRaffleActivity. Any other mode
 * copies a String to the clipboard from a VendorManagementActivity and confirms with a toast.
 * onClick casts the host and the value according to mode, so each caller must pair its mode with
 * the matching activity and value type.
 */
package com.belrivik.rifas;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.Serializable;

import androidx.appcompat.app.AppCompatActivity;

public final class ChoiceOrCopyClickListener implements DialogInterface.OnClickListener {

    /**
     * Picks the branch in onClick: 0 and 1 act the same, and every other value means a clipboard
     * copy.
     */
    public final int mode;
    public final AppCompatActivity target;
    /**
     * Holds a String[] for modes 0 and 1 and a String otherwise; a mismatch fails at the cast in
     * onClick.
     */
    public final Serializable value;

    public ChoiceOrCopyClickListener(
            final AppCompatActivity target,
            final Serializable value,
            final int mode
    ) {
        this.mode = mode;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onClick(
            final DialogInterface dialog,
            final int which
    ) {
        Serializable value = this.value;
        AppCompatActivity host = target;
        switch (mode) {
            case 0:
                CreateRaffleActivity activity = (CreateRaffleActivity) host;
                // Element 0 is the entry restored, so the array must hold at least one element.
                activity.modeDropdown.setText(
                        (
                                ((
                                        String[]
                                ) value)
                        )[0],
                        false
                );
                return;

            case 1:
                activity = (CreateRaffleActivity) host;
                activity.modeDropdown.setText(
                        (
                                ((
                                        String[]
                                ) value)
                        )[0],
                        false
                );
                return;

            default:
                VendorManagementActivity vendorActivity = (VendorManagementActivity) host;
                // The clipboard service is looked up from the vendor activity, so that branch
                // needs a VendorManagementActivity host.
                ClipboardManager clipboard = (
                        ClipboardManager
                ) vendorActivity.getSystemService(
                        Context.CLIPBOARD_SERVICE
                );

                // The clip carries the label "Usuario" and the value as plain text; setPrimaryClip
                // replaces whatever the clipboard held before.
                ClipData clip = ClipData.newPlainText(
                        "Usuario",
                        (String) value
                );
                clipboard.setPrimaryClip(
                        clip
                );

                Toast.makeText(
                        vendorActivity,
                        "Usuario copiado al portapapeles",
                        Toast.LENGTH_SHORT
                ).show();
        }
    }
}
