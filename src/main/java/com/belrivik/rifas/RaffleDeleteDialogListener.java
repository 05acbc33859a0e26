/*
 * Confirm handler for deleting one raffle: it deletes the raffle from the database by id and, on
 * success, drops it from the activity's list and reloads.
 */
package com.belrivik.rifas;

import android.content.DialogInterface;
import android.widget.Toast;

public final class RaffleDeleteDialogListener implements DialogInterface.OnClickListener {
    public final MyRafflesActivity activity;
    public final Raffle raffle;
    public final int position;

    public RaffleDeleteDialogListener(MyRafflesActivity activity, Raffle raffle, int position) {
        this.activity = activity;
        this.raffle = raffle;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean success = activity.databaseHelper.deleteRaffle(raffle.getId());

        if (success) {
            Toast.makeText(activity, activity.getString(R.string.excel_delete), Toast.LENGTH_SHORT).show();
            // position must still be a valid index into activity.raffles when the button is
            // pressed, or remove throws; after a failed delete the list is left untouched.
            activity.raffles.remove(position);
            activity.loadRaffles();
        } else {
            Toast.makeText(activity, activity.getString(R.string.excel_error), Toast.LENGTH_SHORT).show();
        }
    }
}
