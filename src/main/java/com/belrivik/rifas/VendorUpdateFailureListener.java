/*
 * Reports a failed Firestore vendor update. It logs the error and shows a long toast warning that
 * the change was saved on the device but not in the cloud.
 */
package com.belrivik.rifas;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

public final class VendorUpdateFailureListener implements OnFailureListener {
    public final int mode;
    public final VendorManagementActivity activity;

    public VendorUpdateFailureListener(VendorManagementActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFailure(Exception e) {
        VendorManagementActivity activity = this.activity;
        // Mode 0 gives the password warning. Every other value, such as the 1 passed for name
        // updates, gives the name warning.
        switch (mode) {
            case 0:
                Log.e("VENDOR_UPDATE", "Error updating password in Firebase", e);
                Toast.makeText(activity,
                        "Advertencia: La contraseña se actualizó localmente pero no en la nube",
                        Toast.LENGTH_LONG).show();
                return;
            default:
                Log.e("VENDOR_UPDATE", "Error updating name in Firebase", e);
                Toast.makeText(activity,
                        "Advertencia: El nombre se actualizó localmente pero no en la nube",
                        Toast.LENGTH_LONG).show();
                return;
        }
    }
}
