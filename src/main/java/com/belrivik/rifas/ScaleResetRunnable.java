/*
 * Returns a view to its normal size after a tap shrink, animating its scale back to 1.0 over 100
 * ms.
 */
package com.belrivik.rifas;

import android.view.View;

public final class ScaleResetRunnable implements Runnable {
    public final int mode;
    public final View view;

    public ScaleResetRunnable(View view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        // Both branches do the same thing, so every mode value gives the same 100 ms reset.
        switch (this.mode) {
            case 0:
                this.view.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(100)
                        .start();
                return;
            default:
                this.view.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(100)
                        .start();
                return;
        }
    }
}
