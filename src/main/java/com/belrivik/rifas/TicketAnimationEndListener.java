/*
 * Ends one spin of the winner draw. When the spin animation finishes, it takes the ticket at the
 * stored position, adds it to the collected winners, shows its number in the header and plays a
 * short pulse. The pulse reports its end to an AnimatorCallback built with this listener, and
 * AnimationStepRunnable reads a TicketAnimationEndListener back from such a callback's target.
 */
package com.belrivik.rifas;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import java.util.ArrayList;

public final class TicketAnimationEndListener extends AnimatorListenerAdapter {
    public final SorteoAnimationActivity activity;
    public final int start;
    public final ArrayList collected;
    public final int count;

    public TicketAnimationEndListener(SorteoAnimationActivity sorteoAnimationActivity, int start, ArrayList collected, int count) {
        this.activity = sorteoAnimationActivity;
        this.start = start;
        this.collected = collected;
        this.count = count;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        SorteoAnimationActivity sorteoAnimationActivity = this.activity;
        // start is wrapped modulo the ticket count, so start 27 over 10 tickets picks index 7. An
        // empty tickets list would throw ArithmeticException here.
        Ticket ticket = sorteoAnimationActivity.tickets.get(this.start % sorteoAnimationActivity.tickets.size());
        this.collected.add(ticket);
        sorteoAnimationActivity.headerText.setText(ticket.getNumber() + "");
        // The header grows to 1.5× and returns to normal on both axes together, over 500 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(sorteoAnimationActivity.headerText, "scaleX", new float[]{1.0f, 1.5f, 1.0f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(sorteoAnimationActivity.headerText, "scaleY", new float[]{1.0f, 1.5f, 1.0f});
        scaleX.setDuration(500);
        scaleY.setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{scaleX, scaleY});
        animatorSet.addListener(new AnimatorCallback(this, 8));
        animatorSet.start();
    }
}
