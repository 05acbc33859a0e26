/*
 * Handles the raffle form's create and cancel buttons. Creating checks that name, price, date,
 * lottery and organizer are not empty, adds the raffle through the activity's database, then opens
 * TicketGridActivity with the new id and the same field values and finishes the form. Any action
 * code other than 0 just finishes the form.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * Listener consolidado para botones de RaffleFormActivity
 */
public final class RaffleFormClickListener implements View.OnClickListener {
    public final int action; // 0 = crear rifa, otro = cancelar
    public final RaffleFormActivity activity;

    public RaffleFormClickListener(RaffleFormActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (action == 0) {
            RaffleFormActivity activity = this.activity;
            // Only empty text is rejected: a field holding just spaces passes, and the price is
            // stored as the typed string without a number check.
            if (activity.raffleNameField.getText().toString().isEmpty() ||
                    activity.priceField.getText().toString().isEmpty() ||
                    activity.dateField.getText().toString().isEmpty() ||
                    activity.lotteryField.getText().toString().isEmpty() ||
                    activity.organizerField.getText().toString().isEmpty()) {
                Toast.makeText(activity, activity.getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
                return;
            }

            // The id returned by addRaffle becomes RAFFLE_ID, so the grid opens on the row just
            // stored.
            long idCounter = activity.database.addRaffle(
                    activity.username,
                    activity.raffleNameField.getText().toString(),
                    activity.organizerField.getText().toString(),
                    activity.priceField.getText().toString(),
                    activity.dateField.getText().toString(),
                    activity.lotteryField.getText().toString(),
                    activity.ticketCount
            );

            Intent intent = new Intent(activity, TicketGridActivity.class);
            intent.putExtra("RAFFLE_ID", idCounter);
            intent.putExtra("TICKET_COUNT", activity.ticketCount);
            intent.putExtra("RAFFLE_NAME", activity.raffleNameField.getText().toString());
            intent.putExtra("ORGANIZER", activity.organizerField.getText().toString());
            intent.putExtra("PRICE", activity.priceField.getText().toString());
            intent.putExtra("DATE", activity.dateField.getText().toString());
            intent.putExtra("LOTTERY", activity.lotteryField.getText().toString());
            intent.putExtra("USERNAME", activity.username);
            activity.startActivity(intent);
            // Finishing after starting the grid takes the form off the back stack, so Back does
            // not return to it.
            activity.finish();
        } else {
            activity.finish();
        }
    }
}
