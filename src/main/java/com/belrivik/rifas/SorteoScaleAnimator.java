/*
 * Animates SorteoActivity's countText back to scale 1.0 on both axes. Kind 0 takes 150 ms, and
 * every other kind takes 100 ms.
 */
package com.belrivik.rifas;

// SorteoActivity countdown scale animator: restores the count text to full size
public final class SorteoScaleAnimator implements Runnable {
    public final int kind;
    public final SorteoActivity activity;
    public SorteoScaleAnimator(SorteoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (this.kind) {

            case 0x0:
                // Only the end scale is set, so the animation starts from whatever scale the text
                // has at that moment.
                this.activity.countText.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                return;

            case 0x1:
                this.activity.countText.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                return;

            default: // 0x2
                this.activity.countText.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                return;
        }
    }
}
