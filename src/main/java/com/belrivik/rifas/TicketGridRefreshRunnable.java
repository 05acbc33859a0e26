/*
 * Runnable posted against a ticket grid, with mode choosing its job: mode 0 refreshes the adapter,
 * redraws the grid and makes it clickable and focusable again. Any other mode logs the grid's size
 * after layout and, when the grid has no children but the adapter has items, sets the adapter
 * again and requests a new layout.
 */
package com.belrivik.rifas;

import android.util.Log;
import android.widget.GridView;

public final class TicketGridRefreshRunnable implements Runnable {
    public final int mode;
    public final TicketGridActivity activity;
    public final GridView gridView;
    public TicketGridRefreshRunnable(TicketGridActivity ticketGridActivity, GridView gridView, int mode) {
        this.mode = mode;
        this.activity = ticketGridActivity;
        this.gridView = gridView;
    }
    @Override
    public final void run() {
        GridView gridView;
        switch (this.mode) {
            case 0:
                // The seller-list layout has no grid adapter.
                if (this.activity.gridAdapter != null) this.activity.gridAdapter.notifyDataSetChanged();
                gridView = this.gridView;
                // invalidateViews rebinds the visible cells, and requestLayout measures the grid
                // again.
                gridView.invalidateViews();
                gridView.requestLayout();
                // Restores touch and focus on the grid.
                gridView.setEnabled(true);
                gridView.setClickable(true);
                gridView.setFocusable(true);
                gridView.setFocusableInTouchMode(true);
                return;
            default:
                gridView = this.gridView;
                Log.d("LOAD_TICKETS", "GridView POST - width: " + gridView.getWidth() + ", height: " + gridView.getHeight() + ", child count: " + gridView.getChildCount());
                // Only a grid with no drawn cells and a non-empty adapter is reset; an empty
                // adapter or a grid that already has children is left alone.
                if (gridView.getChildCount() == 0) {
                    TicketGridActivity ticketGridActivity = this.activity;
                    if (ticketGridActivity.gridAdapter != null && ticketGridActivity.gridAdapter.getCount() > 0) {
                        Log.d("LOAD_TICKETS", "Forcing adapter refresh");
                        gridView.setAdapter(ticketGridActivity.gridAdapter);
                        gridView.requestLayout();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
