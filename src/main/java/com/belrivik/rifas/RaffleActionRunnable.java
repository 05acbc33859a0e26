/*
 * Performs the delete or edit action for one raffle row after the tap animation, reading the
 * raffle from the list held by the adapter listener's activity at run time. Mode 0 asks for
 * confirmation in a delete dialog, and any other mode opens the edit screen. Both paths first
 * check the stored position against the list's current size, so a row that is gone by then is
 * logged and ignored.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

public final class RaffleActionRunnable implements Runnable {
    public final int mode;
    public final RaffleListAdapter holder;
    public final int position;

    public RaffleActionRunnable(RaffleListAdapter raffleListAdapter, int position, int mode) {
        this.mode = mode;
        this.holder = raffleListAdapter;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The listener must be a MyRafflesAdapterListener, because its activity's raffles,
                // username and userType are read directly; any other implementation makes the cast
                // throw ClassCastException.
                if (this.holder.deleteListener != null) {
                    MyRafflesAdapterListener mrl = (MyRafflesAdapterListener) this.holder.deleteListener;
                    int position = this.position;
                    if (position >= 0 && position < mrl.activity.raffles.size()) {
                        if (position >= 0 && position < mrl.activity.raffles.size()) {
                            Raffle raffle = mrl.activity.raffles.get(position);
                            // A null entry at a valid index ends the action silently, without the
                            // log that the out-of-range case writes.
                            if (raffle != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mrl.activity);
                                String title = mrl.activity.getString(R.string.delete_raffle_title);
                                builder.setTitle(title);
                                builder.setMessage(mrl.activity.getString(R.string.delete_raffle_message, raffle.getRaffleName()));
                                // RaffleDeleteDialogListener does the deleting, using the raffle
                                // and its position. The null cancel listener just lets the dialog
                                // close with nothing changed.
                                builder.setPositiveButton(mrl.activity.getString(R.string.delete),
                                        new RaffleDeleteDialogListener(mrl.activity, raffle, position));
                                builder.setNegativeButton(mrl.activity.getString(R.string.cancel), null);
                                builder.show();
                            }
                        }
                    } else {
                        Log.e("MyRafflesActivity", "Invalid delete position: " + position);
                    }
                }
                return;
            default:
                if (this.holder.editListener != null) {
                    MyRafflesAdapterListener mrl2 = (MyRafflesAdapterListener) this.holder.editListener;
                    int position2 = this.position;
                    if (position2 >= 0 && position2 < mrl2.activity.raffles.size()) {

                        Raffle raffle2 = mrl2.activity.raffles.get(position2);
                        if (raffle2 != null) {
                            // The screen is started for a result with request code 1. The raffle
                            // is passed by id, together with the current username and user type,
                            // rather than as an object.
                            Intent intent = new Intent(mrl2.activity, EditRaffleActivity.class);
                            intent.putExtra("RAFFLE_ID", raffle2.getId());
                            intent.putExtra("USERNAME", mrl2.activity.username);
                            intent.putExtra("USER_TYPE", mrl2.activity.userType);
                            mrl2.activity.startActivityForResult(intent, 1);
                            mrl2.activity.overridePendingTransition(2130772018, 2130772019);
                        }
                    } else {
                        Log.e("MyRafflesActivity", "Invalid edit position: " + position2);
                    }
                }
                return;
        }
    }
}
