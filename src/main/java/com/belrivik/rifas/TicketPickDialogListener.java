/*
 * Item handler for a picker of matched tickets: the tapped index selects both the ticket and its
 * grid position from two lists that must stay in step by index.
 */
package com.belrivik.rifas;

import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class TicketPickDialogListener implements DialogInterface.OnClickListener {
    public final TicketGridActivity activity;
    public final ArrayList<Ticket> tickets;
    public final ArrayList<Integer> positions;
    public final GridView grid;
    public final LinearLayout layout;

    public TicketPickDialogListener(TicketGridActivity activity, ArrayList<Ticket> tickets,
                                    ArrayList<Integer> positions, GridView grid, LinearLayout layout) {
        this.activity = activity;
        this.tickets = tickets;
        this.positions = positions;
        this.grid = grid;
        this.layout = layout;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the tapped item's index, so the dialog's items must be in the same order as
        // tickets and positions, or get throws.
        Ticket selectedTicket = tickets.get(which);
        int p = positions.get(which);
        // After scrolling and posting a ScrollPositionRunnable for the same position, the buyer
        // form opens by ticket number and the result row is hidden.
        grid.smoothScrollToPosition(p);
        grid.post(new ScrollPositionRunnable(this, p, 8));

        TicketGridActivity.openBuyerForm(activity, selectedTicket.getNumber());
        layout.setVisibility(View.GONE);
    }
}
