/*
 * Delayed step of the draw: action 0 selects the winner, and any other value reveals the button
 * for what comes after a shown winner.
 */
package com.belrivik.rifas;

import android.view.View;

public final class SorteoRunnable implements Runnable {
    public final int action;
    public final SorteoAnimationProfessionalActivity activity;

    public SorteoRunnable(SorteoAnimationProfessionalActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        SorteoAnimationProfessionalActivity sorteoAnimationProfessionalActivity = this.activity;
        switch (action) {
            case 0:
                sorteoAnimationProfessionalActivity.selectWinner();
                break;
            default:
                // Next appears only while winners remain and eligible tickets exist; with
                // winnersCount 3, index 1 gives 1 < 2 and shows Next, while index 2 shows Finish.
                if (sorteoAnimationProfessionalActivity.currentWinnerIndex < sorteoAnimationProfessionalActivity.winnersCount - 1 && !sorteoAnimationProfessionalActivity.eligibleTickets.isEmpty()) {

                    sorteoAnimationProfessionalActivity.nextButton.setVisibility(View.VISIBLE);
                } else {
                    sorteoAnimationProfessionalActivity.finishButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
