/*
 * Opens the ticket grid for the tapped raffle, passing the raffle's details and the current user
 * as extras.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped raffle of MyRafflesActivity in its ticket grid.
 */
public final class MyRafflesItemClickListener implements AdapterView.OnItemClickListener {
    public final MyRafflesActivity activity;
    public final int kind;

    public MyRafflesItemClickListener(MyRafflesActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes activity.raffles directly, so that list must stay in the
        // same order as the adapter's rows.
        Raffle raffle = activity.raffles.get(position);
        Intent intent = new Intent(activity, TicketGridActivity.class);
        intent.putExtra("RAFFLE_ID", raffle.getId());
        intent.putExtra("TICKET_COUNT", raffle.getTicketCount());
        intent.putExtra("RAFFLE_NAME", raffle.getRaffleName());
        intent.putExtra("ORGANIZER", raffle.getOrganizer());
        intent.putExtra("PRICE", raffle.getPrice());
        intent.putExtra("DATE", raffle.getDate());
        intent.putExtra("LOTTERY", raffle.getLottery());
        // USERNAME and USER_TYPE are passed on, so the grid knows who opened it.
        intent.putExtra("USERNAME", activity.username);
        intent.putExtra("USER_TYPE", activity.userType);
        activity.startActivity(intent);
    }
}
