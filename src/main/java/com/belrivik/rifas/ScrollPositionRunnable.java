package com.belrivik.rifas;

import android.widget.GridView;

/**
 * Posted after a smooth scroll to pin the grid at the final position. Kind 7: target is the
 * GridView itself; kind 8: target is the TicketPickDialogListener that holds the grid.
 */
public final class ScrollPositionRunnable implements Runnable {
    public final Object target;
    public final int position;
    public final int kind;

    public ScrollPositionRunnable(Object target, int position, int kind) {
        this.target = target;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 7 takes the default path, so target must then be a
        // TicketPickDialogListener.
        switch (kind) {
            case 7:
                ((GridView) target).setSelection(position);
                return;
            default:
                ((TicketPickDialogListener) target).grid.setSelection(position);
        }
    }
}
