/*
 * Handles the buttons of a SorteoActivity by mode. Mode 0 starts the draw, modes 1 and 2 step the
 * winner count down or up, and any other mode opens a list to pick the count. The count lives in
 * activity.quantity; the steppers and the list keep it between 1 and 5, and every change also
 * updates countText and winnersPicker. Mode 0 only opens dialogs whose buttons continue in
 * SorteoDialogClickListener: its mode 0 shows stored winners and its mode 1 builds the ticket
 * pool.
 */
package com.belrivik.rifas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import app.prompts.NotifDecisionListener;

public final class WinnerCountClickListener implements View.OnClickListener {

    public final int mode;
    public final SorteoActivity activity;

    public WinnerCountClickListener(
            final SorteoActivity activity,
            final int mode
    ) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void onClick(View view) {
        switch (mode) {
            case 0:
                SorteoActivity activity = (
                        this.activity
                );
                // Checks happen in order. With no raffle chosen, a toast appears. A raffle that
                // hasSorteoBeenDone reports as drawn gets a dialog that only allows viewing the
                // previous winners. Otherwise a confirmation dialog opens.
                if (activity.selectedRaffle == null) {
                    String message = activity.getString(
                            R.string.select_raffle_first
                    );
                    Toast.makeText(
                            (Context) activity,
                            (CharSequence) message,
                            Toast.LENGTH_SHORT
                    ).show();
                } else if (activity.databaseHelper.hasSorteoBeenDone(
                        activity.selectedRaffle.getId()
                )) {
                    (
                            new AlertDialog.Builder(
                                    (Context) activity
                            )
                    )
                            .setTitle(
                                    (CharSequence) "Sorteo ya realizado"
                            )
                            .setMessage(
                                    (CharSequence) "Esta rifa ya tiene un sorteo realizado. Solo se permite un sorteo por rifa.\n\nLas rifas de vendedores no pueden tener sorteos propios, solo se sortean desde la rifa GENERAL."
                            )
                            .setPositiveButton(
                                    (CharSequence) "Entendido",
                                    (DialogInterface.OnClickListener) (
                                            new NotifDecisionListener(
                                                    1
                                            )
                                    )
                            )
                            .setNegativeButton(
                                    (CharSequence) "Ver ganadores anteriores",
                                    (DialogInterface.OnClickListener) (
                                            new SorteoDialogClickListener(
                                                    activity,
                                                    0
                                            )
                                    )
                            )
                            .setCancelable(
                                    false
                            )
                            .show();
                } else {
                    // Can't be cancelled, so only its two buttons close it. Confirming runs
                    // SorteoDialogClickListener in mode 1.
                    new AlertDialog.Builder((Context) activity)
                    .setTitle(activity.getString(R.string.confirm_sorteo_title))
                    .setMessage(activity.getString(R.string.confirm_sorteo_message))
                    .setPositiveButton(
                            activity.getString(R.string.confirm_sorteo_button),
                            (DialogInterface.OnClickListener) (new SorteoDialogClickListener(activity, 1))
                    )
                    .setNegativeButton((CharSequence) activity.getString(R.string.cancel), null)
                    .setCancelable(false)
                    .show();
                }

                return;

            case 1:
                activity = this.activity;
                // Never goes below 1: at quantity 1 the tap does nothing and no animation plays.
                if (activity.quantity > 1) {
                    activity.quantity--;
                    activity.countText.setText(
                            String.valueOf(
                                    activity.quantity
                            )
                    );
                    activity.winnersPicker.setValue(
                            activity.quantity
                    );

                    // Plays a 1.2x pulse over 100 ms, with SorteoScaleAnimator mode 1 as its end
                    // action; the increment branch uses mode 2.
                    activity.countText.animate()
                            .scaleX(1.2f)
                            .scaleY(1.2f)
                            .setDuration(100L)
                            .withEndAction(
                                    (Runnable) (
                                            new SorteoScaleAnimator(
                                                    activity,
                                                    1
                                            )
                                    )
                            )
                            .start();
                }

                return;

            case 2:
                activity = this.activity;
                // The upper bound of 5 matches the five rows of the list in the default branch.
                if (activity.quantity < 5) {
                    activity.quantity++;
                    activity.countText.setText(
                            String.valueOf(
                                    activity.quantity
                            )
                    );
                    activity.winnersPicker.setValue(
                            activity.quantity
                    );

                    activity.countText.animate()
                            .scaleX(1.2f)
                            .scaleY(1.2f)
                            .setDuration(100L)
                            .withEndAction(
                                    (Runnable) (
                                            new SorteoScaleAnimator(
                                                    activity,
                                                    2
                                            )
                                    )
                            )
                            .start();
                }

                return;

            default:
                String[] options = new String[]{
                        (String) "1 ganador",
                        (String) "2 ganadores",
                        (String) "3 ganadores",
                        (String) "4 ganadores",
                        (String) "5 ganadores"
                };
                SorteoActivity sorteoActivity = (
                        this.activity
                );
                // The current count maps to the preselected row, so quantity 3 gives row 2 ("3
                // ganadores"). A pick goes to SorteoDialogClickListener mode 4, which sets
                // quantity to the row index plus 1.
                int selectedIndex = sorteoActivity.quantity - 1;
                (new AlertDialog.Builder(
                        (Context) sorteoActivity
                ))
                .setTitle(
                        (CharSequence) "Seleccionar cantidad de ganadores"
                )
                .setSingleChoiceItems(
                        options,
                        selectedIndex,
                        (DialogInterface.OnClickListener) (new SorteoDialogClickListener(
                                sorteoActivity,
                                4
                        ))
                )
                .setNegativeButton(
                        (CharSequence) "Cancelar",
                        null
                )
                .show();
                return;
        }
    }
}
