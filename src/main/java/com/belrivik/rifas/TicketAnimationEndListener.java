package com.belrivik.rifas;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import java.util.ArrayList;

/**
 * Runs when the spin animation ends: records the ticket it landed on as a winner and pulses the
 * number.
 */
public final class TicketAnimationEndListener extends AnimatorListenerAdapter {
    public final SorteoAnimationActivity activity;
    public final int start;
    public final ArrayList collected;
    public final int count;

    public TicketAnimationEndListener(SorteoAnimationActivity sorteoAnimationActivity, int i, ArrayList arrayList, int i2) {
        this.activity = sorteoAnimationActivity;
        this.start = i;
        this.collected = arrayList;
        this.count = i2;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        SorteoAnimationActivity sorteoAnimationActivity = this.activity;
        // Uses the same modulo wrap as the update listener, so the stored winner is the ticket
        // shown last.
        Ticket ticket = (Ticket) sorteoAnimationActivity.tickets.get(this.start % sorteoAnimationActivity.tickets.size());
        this.collected.add(ticket);
        sorteoAnimationActivity.headerText.setText(ticket.getNumber() + "");
        // Scales from 1.0 to 1.5 and back to 1.0 over 500 ms, so the text ends at its normal size.
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(sorteoAnimationActivity.headerText, "scaleX", new float[]{1.0f, 1.5f, 1.0f});
        ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(sorteoAnimationActivity.headerText, "scaleY", new float[]{1.0f, 1.5f, 1.0f});
        ofFloat.setDuration(500);
        ofFloat2.setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{ofFloat, ofFloat2});
        // Mode 8 of the callback continues the reveal sequence once the pulse has finished.
        animatorSet.addListener(new AnimatorCallback(this, 8));
        animatorSet.start();
    }
}
