package com.belrivik.rifas;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Grid cell tap: opens the buyer form for the ticket in that cell. Mode 0 is the simple (GENERAL)
 * grid, mode 1 the normal grid.
 */
public final class TicketItemClickListener implements AdapterView.OnItemClickListener {
    public final TicketGridActivity activity;
    public final int mode;

    public TicketItemClickListener(TicketGridActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the ticket through the adapter, so the position follows the grid as currently
        // filled.
        Ticket ticket = (Ticket) parent.getItemAtPosition(position);
        // mode only changes the log text.
        Log.d("TICKET_GRID", (mode == 0 ? "Simple" : "Normal") + " grid click on ticket " + ticket.getNumber());
        TicketGridActivity.openBuyerForm(activity, ticket.getNumber());
    }
}
