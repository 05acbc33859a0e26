/*
 * Button handler for the draw screen, with action naming the button: 0 starts a draw, 1 moves to
 * the next winner, and any other value finishes the lottery.
 */
package com.belrivik.rifas;

import android.view.View;

public final class SorteoClickListener implements View.OnClickListener {
    public final int action;
    public final SorteoAnimationProfessionalActivity activity;

    public SorteoClickListener(SorteoAnimationProfessionalActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SorteoAnimationProfessionalActivity sorteoAnimationProfessionalActivity = this.activity;
        switch (action) {
            case 0:
                sorteoAnimationProfessionalActivity.startLotteryDraw();
                break;
            case 1:
                // The index advances first so the subtitle and the next draw refer to the new
                // winner. The drum's winner ball, spin and rotation are cleared before initBalls
                // rebuilds the balls from availableNumbers, so startLotteryDraw begins from a
                // still, reset drum.
                sorteoAnimationProfessionalActivity.currentWinnerIndex++;
                sorteoAnimationProfessionalActivity.controlsLayout.setVisibility (View.GONE);
                sorteoAnimationProfessionalActivity.drumView.winnerBall = null;
                sorteoAnimationProfessionalActivity.drumView.spinning = false;
                if (sorteoAnimationProfessionalActivity.drumView.spinAnimator != null) {
                    sorteoAnimationProfessionalActivity.drumView.spinAnimator.cancel();
                }
                sorteoAnimationProfessionalActivity.drumView.rotation = 0f; // Reset to initial rotation
                sorteoAnimationProfessionalActivity.drumView.invalidate(); // Redraw
                sorteoAnimationProfessionalActivity.drumView.initBalls(sorteoAnimationProfessionalActivity.availableNumbers); // Re-initialize with updated available numbers
                sorteoAnimationProfessionalActivity.celebrationAnimation.setVisibility (View.GONE);
                sorteoAnimationProfessionalActivity.celebrationAnimation.cancelAnimation();
                // currentWinnerIndex is zero-based, hence the +1: after the first winner with
                // winnersCount 3, the index goes from 0 to 1 and the text reads ganador 2 de 3.
                sorteoAnimationProfessionalActivity.subtitleView.setText(String.format("Seleccionando ganador %d de %d", sorteoAnimationProfessionalActivity.currentWinnerIndex + 1, sorteoAnimationProfessionalActivity.winnersCount));
                sorteoAnimationProfessionalActivity.startLotteryDraw();
                break;
            default:
                sorteoAnimationProfessionalActivity.finishLottery();
                break;
        }
    }
}
