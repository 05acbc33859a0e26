/*
 * Performs two unrelated UI jobs chosen by kind. Kind 0 takes a
 * SorteoAnimationProfessionalActivity and a WinnerData. It shows the winner, animates the controls
 * in, marks the ticket as winner in the stored ticket JSON, and schedules SorteoRunnable action 1
 * two seconds later. Any other kind takes a RaffleLinkCallback and an error message, and closes
 * the share screen behind it with an error toast.
 */
package com.belrivik.rifas;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class WinnerDisplayRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public WinnerDisplayRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object data = this.payload;
        Object owner = this.target;
        switch (kind) {
            case 0:
                SorteoAnimationProfessionalActivity sorteoAnimationProfessionalActivity = (SorteoAnimationProfessionalActivity) owner;
                WinnerData winnerData = (WinnerData) data;
                sorteoAnimationProfessionalActivity.infoView.setText(String.valueOf(((WinnerData) winnerData).number));
                // A null or empty name shows the fallback label instead of a blank field.
                sorteoAnimationProfessionalActivity.statusView.setText(winnerData.name != null && !winnerData.name.isEmpty() ? winnerData.name : "Sin nombre");
                sorteoAnimationProfessionalActivity.controlsLayout.setVisibility(View.VISIBLE);
                // The controls start transparent at half size so the 800 ms set fades them in and
                // grows them to full size together.
                sorteoAnimationProfessionalActivity.controlsLayout.setAlpha(0f);
                sorteoAnimationProfessionalActivity.controlsLayout.setScaleX(0.5f);
                sorteoAnimationProfessionalActivity.controlsLayout.setScaleY(0.5f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(ObjectAnimator.ofFloat(sorteoAnimationProfessionalActivity.controlsLayout, "alpha", 0f, 1f), ObjectAnimator.ofFloat(sorteoAnimationProfessionalActivity.controlsLayout, "scaleX", 0.5f, 1f), ObjectAnimator.ofFloat(sorteoAnimationProfessionalActivity.controlsLayout, "scaleY", 0.5f, 1f));
                animatorSet.setDuration(800);
                animatorSet.start();
                sorteoAnimationProfessionalActivity.celebrationAnimation.setVisibility(View.VISIBLE);
                sorteoAnimationProfessionalActivity.celebrationAnimation.playAnimation();
                // The winner flag goes into the ticket JSON stored for the raffle, and only the
                // first ticket whose number matches is flagged. A read or parse failure is logged
                // without stopping the draw.
                try {
                    String ticketsDataForRaffle = sorteoAnimationProfessionalActivity.database.getTicketsDataForRaffle(sorteoAnimationProfessionalActivity.raffleId);
                    if (ticketsDataForRaffle != null && !ticketsDataForRaffle.isEmpty()) {
                        Gson gson = new Gson();
                        List<Ticket> tickets = gson.fromJson(ticketsDataForRaffle, new TypeToken<List<Ticket>>() {}.getType());

                        for (Ticket ticket : tickets) {
                            if (ticket.getNumber() == winnerData.number) {
                                ticket.setWinner(true);
                                break;
                            }
                        }
                        String updatedTicketsJson = gson.toJson(tickets);
                        sorteoAnimationProfessionalActivity.database.updateTicketsData(sorteoAnimationProfessionalActivity.raffleId, updatedTicketsJson);
                    }
                    Log.d("SorteoAnimation", "Winner updated in database: Ticket #" + winnerData.number);
                } catch (Exception e) {
                    Log.e("SorteoAnimation", "Error updating winner in database: " + e.getMessage(), e);
                }
                // Added to pendingCallbacks as well as posted, so the activity keeps a reference
                // to the delayed step.
                SorteoRunnable runnable = new SorteoRunnable(sorteoAnimationProfessionalActivity, 1);
                sorteoAnimationProfessionalActivity.pendingCallbacks.add(runnable);
                sorteoAnimationProfessionalActivity.handler.postDelayed(runnable, 2000);
                break;
            default:
                // The target here is the link callback, so the activity is reached through its
                // contextRef.
                OptimizedRaffleShareActivity activity = (OptimizedRaffleShareActivity) ((RaffleLinkCallback) owner).contextRef;
                activity.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, "Error: " + ((String) data), Toast.LENGTH_LONG).show();
                activity.finish();
        }
    }
}
