/*
 * Handles a dialog button for the ticket grid by calling shareRaffle. Action 0 passes true, while
 * action 1 and any other value pass false. The button index from the dialog is not used; only the
 * action chosen when the listener was built matters.
 */
package com.belrivik.rifas;

import android.content.DialogInterface;

public final class TicketGridDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final TicketGridActivity activity;

    public TicketGridDialogListener(TicketGridActivity ticketGridActivity, int action) {
        this.action = action;
        this.activity = ticketGridActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0: {
                this.activity.shareRaffle(true);
                return;
            }
            case 1: {
                this.activity.shareRaffle(false);
                return;
            }
            default: {
                this.activity.shareRaffle(false);
                return;
            }
        }
    }
}
