package com.belrivik.rifas;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Search result banner of a large grid: opens the buyer form for the ticket at the given list
 * position and hides the banner.
 */
public final class TicketNumberClickListener implements View.OnClickListener {
    public final TicketGridActivity activity;
    public final int position;
    public final LinearLayout layout;

    public TicketNumberClickListener(TicketGridActivity activity, int position, LinearLayout layout) {
        this.activity = activity;
        this.position = position;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        // position indexes activity.tickets at tap time, so it must still be valid if the list was
        // refilled since the banner was built. The form opens before the banner hides.
        TicketGridActivity.openBuyerForm(activity, activity.tickets.get(position).getNumber());
        layout.setVisibility(View.GONE);
    }
}
