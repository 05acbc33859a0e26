package com.belrivik.rifas;

import android.app.AlertDialog;
import android.view.View;

import app.prompts.VersionChecker;

/**
 * Closes a dialog: kind 3 the given dialog, kind 4 the version checker's update dialog.
 */
public final class DismissClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public DismissClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // Any kind other than 3 takes the second branch, so target must then be a VersionChecker.
        if (kind == 3) {
            ((AlertDialog) target).dismiss();
        } else {
            ((VersionChecker) target).updateDialog.dismiss();
        }
    }
}
