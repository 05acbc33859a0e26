/*
 * Switches the app language from a dialog choice: mode 0 passes es, mode 1 passes en and any other
 * mode passes pt to the home activity's changeLanguage, together with the dialog the listener was
 * built with.
 */
package com.belrivik.rifas;

import android.app.AlertDialog;
import android.view.View;

public final class HomeLanguageClickListener implements View.OnClickListener {
    public final int mode;
    public final HomeActivity activity;
    /**
     * Passed on unchanged, so changeLanguage receives the dialog that offered the choice.
     */
    public final AlertDialog dialog;

    public HomeLanguageClickListener(HomeActivity homeActivity, AlertDialog alertDialog, int mode) {
        this.mode = mode;
        this.activity = homeActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        AlertDialog alertDialog = this.dialog;
        HomeActivity homeActivity = this.activity;
        switch (mode) {
            case 0:
                homeActivity.changeLanguage("es", alertDialog);
                return;
            case 1:
                homeActivity.changeLanguage("en", alertDialog);
                return;
            default:
                homeActivity.changeLanguage("pt", alertDialog);
                return;
        }
    }
}
