/*
 * Drives the spinning number display. On each frame it shows the ticket at the animated position
 * and eases the header's scale back toward normal.
 */
package com.belrivik.rifas;

import android.animation.ValueAnimator;

public final class TicketAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SorteoAnimationActivity activity;

    public TicketAnimationUpdateListener(SorteoAnimationActivity sorteoAnimationActivity) {
        this.activity = sorteoAnimationActivity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        SorteoAnimationActivity sorteoAnimationActivity = this.activity;
        // The animator must produce Integer values. The index is wrapped modulo the ticket count,
        // so it may run past the list size, but an empty list would throw.
        int index = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        Ticket ticket = sorteoAnimationActivity.tickets.get(index % sorteoAnimationActivity.tickets.size());
        sorteoAnimationActivity.headerText.setText(ticket.getNumber() + "");
        float animatedFraction = valueAnimator.getAnimatedFraction();
        // Shrinks from 1.3x back to normal size as the animation progresses
        float scale = ((1.0f - animatedFraction) * 0.3f) + 1.0f;
        sorteoAnimationActivity.headerText.setScaleX(scale);
        sorteoAnimationActivity.headerText.setScaleY(scale);
    }
}
