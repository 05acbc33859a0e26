/*
 * Finishes the home activity whenever the dialog this listener is attached to is cancelled.
 */
package com.belrivik.rifas;

import android.content.DialogInterface;

/**
 * Kind 1: a cancelled critical update dialog closes the activity.
 */
public final class ActivityCancelListener implements DialogInterface.OnCancelListener {
    public final HomeActivity activity;
    public final int kind;

    public ActivityCancelListener(HomeActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // This ends HomeActivity itself, not just the dialog.
        activity.finish();
    }
}
