/*
 * Holds the matches of a search, their positions, the grid and the banner layout. A banner tap
 * hands them all to TicketGridActivity.showTicketPicker, which shows the picker.
 */
package com.belrivik.rifas;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Search result banner with several matches (mode 0 by name, 1 by phone): opens the ticket picker.
 */
public final class TicketListPickListener implements View.OnClickListener {
    public final TicketGridActivity activity;
    public final ArrayList<Ticket> matches;
    public final ArrayList<Integer> positions;
    public final GridView grid;
    public final LinearLayout layout;
    /**
     * Set to 0 or 1 by the caller.
     */
    public final int mode;

    public TicketListPickListener(TicketGridActivity activity, ArrayList<Ticket> matches, ArrayList<Integer> positions,
                                  GridView grid, LinearLayout layout, int mode) {
        this.activity = activity;
        this.matches = matches;
        this.positions = positions;
        this.grid = grid;
        this.layout = layout;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        TicketGridActivity.showTicketPicker(activity, matches, positions, grid, layout);
    }
}
