/*
 * Refreshes the ticket grid screen's adapters when run, reading both adapters from the activity at
 * run time. Task 0 redraws only the main grid, and any other id redraws the grid and then the
 * ticket group list.
 */
package com.belrivik.rifas;

import android.widget.BaseAdapter;

public final class TicketGridRefreshTask implements Runnable {
    public final int taskId;
    public final TicketGridActivity activity;

    public TicketGridRefreshTask(TicketGridActivity ticketGridActivity, int taskId) {
        this.taskId = taskId;
        this.activity = ticketGridActivity;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                BaseAdapter gridAdapter = this.activity.gridAdapter;
                // An adapter stays null until the activity creates it, so a task that runs early
                // does nothing instead of throwing.
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
            default: {
                TicketGridActivity ticketGridActivity = this.activity;
                BaseAdapter gridAdapter = ticketGridActivity.gridAdapter;
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
                BaseAdapter ticketGroupAdapter = ticketGridActivity.ticketGroupAdapter;
                if (ticketGroupAdapter != null) {
                    ticketGroupAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
        }
    }
}
