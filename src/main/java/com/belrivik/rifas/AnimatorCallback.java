package com.belrivik.rifas;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.Looper;

import com.belrivik.rifas.views.LotteryDrumView;

/**
 * Animator listener shared by the draw screens; mode 7 redraws the drum once the winner ball has
 * moved, mode 8 moves the reveal on to the next winner after a short pause.
 */
public final class AnimatorCallback extends AnimatorListenerAdapter {
    public final Object target;
    public final int mode;

    public AnimatorCallback(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Only mode 7 is tested, so every other mode runs the mode 8 path and needs a
        // TicketAnimationEndListener target, or the cast throws.
        switch (mode) {
            case 7:
                ((LotteryDrumView) target).invalidate();
                return;
            default:
                TicketAnimationEndListener listener = (TicketAnimationEndListener) target;
                // The next reveal step runs on the main thread one second after the animation
                // ends.
                new Handler(Looper.getMainLooper()).postDelayed(new AnimationStepRunnable(this, listener.start, listener.count, listener.collected), 1000);
        }
    }
}
