/*
 * Runnable that continues the winner reveal: it reaches the draw activity through the callback's
 * target and asks it to reveal winners from the next position, passing along the collected tickets
 * and the total count.
 */
package com.belrivik.rifas;

import java.util.ArrayList;

public final class AnimationStepRunnable implements Runnable {
    public final AnimatorCallback holder;
    public final int index;
    public final int count;
    public final ArrayList tickets;

    public AnimationStepRunnable(AnimatorCallback holder, int index, int count, ArrayList tickets) {
        this.holder = holder;
        this.index = index;
        this.count = count;
        this.tickets = tickets;
    }

    @Override
    public final void run() {
        // holder.target must be a TicketAnimationEndListener, or this cast throws
        // ClassCastException.
        SorteoAnimationActivity sorteoAnimationActivity = ((TicketAnimationEndListener) this.holder.target).activity;
        // revealWinners gets the position one past this step's index, so each scheduled step moves
        // the reveal forward by one.
        int i = this.index + 1;
        ArrayList arrayList = this.tickets;
        sorteoAnimationActivity.revealWinners(arrayList, i, this.count);
    }
}
