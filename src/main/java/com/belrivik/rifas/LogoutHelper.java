package com.belrivik.rifas;

import android.app.AlertDialog;

/**
 * Asks before signing out; confirming runs the home menu's logout branch (any entry above 5).
 */
public final class LogoutHelper {

    public final void show(HomeActivity activity) {
        // Confirming passes index 6 and a null view to HomeMenuClickListener, so that branch must
        // not use the view.
        new AlertDialog.Builder(activity)
                .setTitle("Cerrar sesión")
                .setMessage("¿Está seguro que desea cerrar sesión?")
                .setPositiveButton("Cerrar sesión", (dialog, which) -> new HomeMenuClickListener(activity, 6).onClick(null))
                .setNegativeButton("Cancelar", null)
                .show();
    }
}
