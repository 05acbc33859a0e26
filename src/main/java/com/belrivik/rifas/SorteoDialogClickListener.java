/*
 * Drives the draw flow of a SorteoActivity through chained dialogs, with mode choosing the step.
 * Mode 0 shows the winners stored for the selected raffle. Mode 1 builds the eligible ticket pool
 * and asks for confirmation. Mode 2 shuffles the pool and starts
 * SorteoAnimationProfessionalActivity. Mode 3 finishes the activity, and any other mode reads the
 * winner count from a single-choice list. Mode 1 wires its confirm button to a new listener in
 * mode 2, and mode 2's fallback dialog wires its button to mode 3, so the activity.ticketPool
 * filled in mode 1 is what mode 2 shuffles. All state lives in the activity's fields and its
 * databaseHelper.
 */
package com.belrivik.rifas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SorteoDialogClickListener implements DialogInterface.OnClickListener {

    /**
     * For any value outside 0 to 3, which is read as a row index of the winner-count list.
     */
    public final int mode;
    public final SorteoActivity activity;

    public SorteoDialogClickListener(
            final SorteoActivity activity,
            final int mode
    ) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        SorteoActivity activity = (
                this.activity
        );
        switch (mode) {
            case 0:
                // Only the first record of the returned list is shown; an empty list ends with a
                // toast instead of a dialog.
                List sorteos = activity.databaseHelper.getSorteosByRaffleId(
                        activity.selectedRaffle.getId()
                );

                if (sorteos.isEmpty()) {
                    Toast.makeText(
                            (Context) activity,
                            (CharSequence) "No hay sorteos registrados",
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                } else {
                    // Each record is read as a Map whose "winners", "date" and "type" entries are
                    // strings.
                    Map sorteo = (Map) sorteos.get(
                            0
                    );
                    String ganadoresJson = (String) sorteo.get(
                            (Object) "winners"
                    );
                    String fecha = (String) sorteo.get(
                            (Object) "date"
                    );
                    String tipo = (String) sorteo.get(
                            (Object) "type"
                    );

                    // TicketListTypeToken gives Gson the generic list type, so the stored JSON
                    // comes back as Ticket objects that can be cast below.
                    Type listType = (
                            new TicketListTypeToken()
                    ).getType();
                    List ganadores = (
                            new Gson()
                    ).fromJson(
                            (String) ganadoresJson,
                            (Type) listType
                    );

                    StringBuilder message = new StringBuilder();
                    message.append(
                            (String) "Fecha: "
                    )
                            .append(
                                    fecha
                            )
                            .append(
                                    "\nTipo: "
                            )
                            .append(
                                    tipo
                            )
                            .append(
                                    "\n\nGanadores:\n"
                            );

                    // Each winner becomes one line, such as "• Boleto #42 - name", and the " -
                    // name" part is left off when the buyer name is null or empty.
                    int i = 0;
                    while (i < ganadores.size()) {
                        Ticket ganador = (Ticket) ganadores.get(
                                i
                        );
                        message.append(
                                (String) "• Boleto #"
                        )
                                .append(
                                        ganador.getNumber()
                                );
                        if (ganador.getBuyerName() != null && !ganador.getBuyerName()
                                        .isEmpty()) {
                            String buyerName = ganador.getBuyerName();
                            message.append(
                                    (String) " - "
                            )
                                    .append(
                                            buyerName
                                    );
                        }

                        String newline = "\n";
                        message.append(
                                (String) newline
                        );

                        ++i;
                    }

                    (
                            new AlertDialog.Builder(
                                    (Context) activity
                            )
                    )
                            .setTitle(
                                    (CharSequence) "Ganadores del sorteo anterior"
                            )
                            .setMessage(
                                    (CharSequence) message.toString()
                            )
                            .setPositiveButton(
                                    (CharSequence) "Cerrar",
                                    null
                            )
                            .show();
                    return;
                }
            case 1:
                // The pool starts as a fresh list on every confirm attempt, so tickets from an
                // earlier attempt never pile up in it.
                activity.ticketPool = (
                        new ArrayList()
                );
                // Whatever text is stored for the raffle comes back here; only a value starting
                // with "[" is parsed as tickets.
                String ticketsData = activity.databaseHelper.getTicketsDataForRaffle(
                        activity.selectedRaffle.getId()
                );

                // A range such as "GENERAL:0-5999:1:vendors=2" (large raffles, no sales yet) is no ticket list.
                if (ticketsData != null && ticketsData.startsWith("[")) {
                    // Only a JSON array reaches this parse; null or any other text ends in the
                    // no_tickets_data toast further down.
                    Type ticketListType = (
                            new TicketListTypeToken()
                    ).getType();
                    List allTickets = (
                            new Gson()
                    ).fromJson(
                            (String) ticketsData,
                            (Type) ticketListType
                    );

                    // With the left radio checked every ticket enters the pool; otherwise only
                    // tickets whose status is PARTIAL_PAID or FULLY_PAID do.
                    if (activity.optionRadioLeft.isChecked()) {
                        activity.ticketPool.addAll(
                                (Collection) allTickets
                        );
                    } else {
                        int i = 0;
                        while (i < allTickets.size()) {
                            Ticket ticket = (Ticket) allTickets.get(
                                    i
                            );
                            if (ticket.getStatus() == TicketStatus.PARTIAL_PAID || ticket.getStatus() == TicketStatus.FULLY_PAID) {
                                activity.ticketPool.add(
                                        ticket
                                );
                            }

                            ++i;
                        }
                    }

                    // Two stops come before the confirmation: an empty pool, or more winners
                    // requested than tickets in the pool, such as quantity 3 with only 2 paid
                    // tickets.
                    if (activity.ticketPool.isEmpty()) {
                        String message = activity.getString(
                                R.string.no_eligible_tickets
                        );
                        Toast.makeText(
                                (Context) activity,
                                (CharSequence) message,
                                Toast.LENGTH_LONG
                        ).show();
                        return;
                    } else if (activity.quantity > activity.ticketPool.size()) {
                        String message = activity.getString(
                                R.string.not_enough_tickets
                        );
                        Toast.makeText(
                                (Context) activity,
                                (CharSequence) message,
                                Toast.LENGTH_LONG
                        ).show();
                        return;
                    } else {
                        String title = activity.getString(
                                R.string.confirmar_sorteo
                        );
                        int totalTickets = activity.ticketPool.size();
                        int winners = activity.quantity;
                        // The message is formatted with the raffle name, the pool size and the
                        // winner count, in that order, for example 250 tickets and 3 winners. The
                        // yes button then runs a new listener in mode 2, and cancel only closes
                        // the dialog.
                        String message = activity.getString(
                                R.string.confirmar_sorteo_message,
                                new Object[]{
                                        activity.selectedRaffle
                                        .getRaffleName(),
                                        totalTickets,
                                        winners
                                }
                        );

                        (
                                new AlertDialog.Builder(
                                        (Context) activity
                                )
                        )
                                .setTitle(
                                        (CharSequence) title
                                )
                                .setMessage(
                                        (CharSequence) message
                                )
                                .setPositiveButton(
                                        (CharSequence) activity.getString(
                                                R.string.yes_sortear
                                        ),
                                        (DialogInterface.OnClickListener) (
                                                new SorteoDialogClickListener(
                                                        activity,
                                                        2
                                                )
                                        )
                                )
                                .setNegativeButton(
                                        (CharSequence) activity.getString(
                                                R.string.cancel
                                        ),
                                        null
                                )
                                .show();
                        return;
                    }
                } else {
                    String message = activity.getString(
                            R.string.no_tickets_data
                    );
                    Toast.makeText(
                            (Context) activity,
                            (CharSequence) message,
                            Toast.LENGTH_LONG
                    ).show();
                    return;
                }
            case 2:
                try {
                    // Shuffling in place puts the pool in random order, and every step below takes
                    // tickets from the front, so the shuffle has to come first.
                    Collections.shuffle(
                            (List) activity.ticketPool
                    );

                    int winnerCount = activity.quantity;
                    boolean isLeftChecked = activity.optionRadioLeft
                            .isChecked();
                    // The label follows the same radio that chose the pool in mode 1.
                    String ticketType = isLeftChecked ? "TODOS" : "OCUPADOS";

                    // Caps the tickets sent in the intent at 1000: a pool of 2500 sends its first
                    // 1000, and a pool of 300 sends all 300.
                    int maxTicketsForIntent = Math.min(
                            activity.ticketPool.size(),
                            1000
                    );

                    ArrayList ticketNumbers = new ArrayList();
                    ArrayList buyerNames = new ArrayList();
                    ArrayList buyerPhones = new ArrayList();

                    // Tickets beyond the intent limit are kept in a temporary table
                    if (activity.ticketPool.size() > maxTicketsForIntent) {
                        Log.w(
                                "SorteoActivity",
                                (String) ("Too many tickets (" + activity.ticketPool.size()) + "), limiting to " + maxTicketsForIntent
                        );
                        // When the pool exceeds the cap, the whole shuffled pool is saved under
                        // the raffle id, not just the capped part; the useTempTable extra below
                        // tells the next activity.
                        activity.databaseHelper.saveTempSorteoTickets(
                                activity.selectedRaffle.getId(),
                                (List) activity.ticketPool
                        );
                    }

                    // Builds three parallel lists with one entry per ticket at the same index; a
                    // null buyer name or phone becomes "" so the lists never fall out of step.
                    int i = 0;
                    while (i < maxTicketsForIntent) {
                        Ticket ticket = (Ticket) activity.ticketPool.get(
                                i
                        );
                        ticketNumbers.add(
                                ticket.getNumber()
                        );
                        buyerNames.add(
                                ticket.getBuyerName() != null ? ticket.getBuyerName() : ""
                        );
                        buyerPhones.add(
                                ticket.getBuyerPhone() != null ? ticket.getBuyerPhone() : ""
                        );

                        ++i;
                    }

                    // This figure is only logged, at 20 bytes per ticket, so 1000 tickets give
                    // 20000.
                    int estimatedSize = ticketNumbers.size() * 20;
                    Log.d(
                            "SorteoActivity",
                            (String) ("Estimated Intent size: " + estimatedSize) + " bytes for " + ticketNumbers.size() + " tickets"
                    );

                    Intent intent = new Intent(
                            (Context) activity,
                            (Class) SorteoAnimationProfessionalActivity.class
                    );
                    intent.putIntegerArrayListExtra(
                            "ticketNumbers",
                            ticketNumbers
                    );
                    intent.putStringArrayListExtra(
                            "buyerNames",
                            buyerNames
                    );
                    intent.putStringArrayListExtra(
                            "buyerPhones",
                            buyerPhones
                    );

                    intent.putExtra(
                            "winnersCount",
                            winnerCount
                    );
                    intent.putExtra(
                            "raffleId",
                            activity.selectedRaffle.getId()
                    );
                    intent.putExtra(
                            "raffleName",
                            activity.selectedRaffle.getRaffleName()
                    );
                    intent.putExtra(
                            "ticketType",
                            ticketType
                    );
                    // This is the full pool size, which can exceed the number of tickets carried
                    // in the lists above.
                    intent.putExtra(
                            "totalEligibleTickets",
                            activity.ticketPool.size()
                    );
                    // True exactly when the temp table was written above, for example 2500 > 1000.
                    boolean useTempTable = activity.ticketPool
                            .size() > maxTicketsForIntent;
                    intent.putExtra(
                            "useTempTable",
                            useTempTable
                    );

                    // The activity finishes right after the start, so the draw screen takes its
                    // place.
                    activity.startActivity(
                            intent
                    );
                    activity.finish();
                } catch (Exception error) {
                    // Any exception from the launch block lands here. After the error toast, the
                    // winners are drawn at once, without the animation.
                    Log.e(
                            "SorteoActivity",
                            "Error starting raffle animation",
                            (Throwable) error
                    );
                    Toast.makeText(
                            (Context) activity,
                            (CharSequence) ("Error al iniciar el sorteo: " + error.getMessage()),
                            Toast.LENGTH_LONG
                    ).show();

                    // Without the animation, draw the winners directly
                    if (activity.ticketPool != null && !activity.ticketPool.isEmpty()) {
                        // Shuffles again and takes the first min(quantity, pool size) tickets, so
                        // quantity 5 with 3 tickets gives 3 winners.
                        Collections.shuffle(
                                (List) activity.ticketPool
                        );

                        ArrayList finalWinners = new ArrayList();
                        int winnersCount = Math.min(
                                activity.quantity,
                                activity.ticketPool.size()
                        );
                        int i = 0;
                        while (i < winnersCount) {
                            finalWinners.add(
                                    (Ticket) activity.ticketPool.get(
                                            i
                                    )
                            );

                            ++i;
                        }

                        Log.d(
                                "SorteoActivity",
                                (String) ((
                                        (
                                                "Saving simple raffle results for raffle " + activity.selectedRaffle
                                                        .getId()
                                        ) + " with "
                                ) + finalWinners.size()) + " winners"
                        );

                        boolean isLeftChecked = activity.optionRadioLeft
                                .isChecked();
                        String ticketType = isLeftChecked ? "TODOS" : "OCUPADOS";
                        activity.databaseHelper.saveSorteoResults(
                                activity.selectedRaffle.getId(),
                                (List) finalWinners,
                                (String) ticketType
                        );

                        boolean isSaved = activity.databaseHelper
                                .hasSorteoBeenDone(
                                        activity.selectedRaffle.getId()
                                );
                        if (isSaved) {
                            Log.d(
                                    "SorteoActivity",
                                    "Simple raffle saved successfully"
                            );
                        } else {
                            Log.e(
                                    "SorteoActivity",
                                    "Failed to save simple raffle results"
                            );
                        }

                        // The message lists the winners numbered from 1, such as "Ganador 1:
                        // Boleto #17 - name". It is shown in a dialog that can't be cancelled,
                        // whose Aceptar button runs mode 3 and so closes the activity.
                        StringBuilder message = new StringBuilder();
                        message.append(
                                "Ganadores del sorteo:\n\n"
                        );

                        i = 0;
                        while (i < finalWinners.size()) {
                            Ticket winner = (Ticket) finalWinners.get(
                                    i
                            );
                            message.append(
                                    "Ganador "
                            )
                                    .append(
                                            i + 1
                                    )
                                    .append(
                                            ": Boleto #"
                                    )
                                    .append(
                                            winner.getNumber()
                                    );
                            if (winner.getBuyerName() != null && !winner.getBuyerName()
                                            .isEmpty()) {
                                String buyerName = winner.getBuyerName();
                                message.append(
                                        (String) " - "
                                )
                                        .append(
                                                buyerName
                                        );
                            }

                            message.append(
                                    "\n"
                            );

                            ++i;
                        }

                        (
                                new AlertDialog.Builder(
                                        (Context) activity
                                )
                        )
                                .setTitle(
                                        (CharSequence) "Sorteo Completado"
                                )
                                .setMessage(
                                        (CharSequence) message.toString()
                                )
                                .setPositiveButton(
                                        (CharSequence) "Aceptar",
                                        (DialogInterface.OnClickListener) (
                                                new SorteoDialogClickListener(
                                                        activity,
                                                        3
                                                )
                                        )
                                )
                                .setCancelable(
                                        false
                                )
                                .show();
                        return;
                    } else {
                        // Reached when the pool is null or empty at the time of the failure.
                        Toast.makeText(
                                (Context) activity,
                                (CharSequence) "No hay boletos elegibles",
                                Toast.LENGTH_SHORT
                        ).show();
                        return;
                    }
                }
                return;
            case 3:
                // Used by the fallback results dialog, which leaves the screen once the winners
                // are acknowledged.
                activity.finish();
                return;
            default:
                // which is the row picked in the winner-count list, so row 2 ("3 ganadores") sets
                // quantity 3. The text and the picker are updated together so both show the new
                // value.
                activity.quantity = which + 1;
                activity.countText.setText(
                        String.valueOf(
                                activity.quantity
                        )
                );
                activity.winnersPicker.setValue(
                        activity.quantity
                );

                // Plays a 1.3x pulse lasting 150 ms, with SorteoScaleAnimator in mode 0 as its end
                // action.
                activity.countText.animate()
                        .scaleX(1.3f)
                        .scaleY(1.3f)
                        .setDuration(150L)
                        .withEndAction(
                                (Runnable) (
                                        new SorteoScaleAnimator(
                                                activity,
                                                0
                                        )
                                )
                        )
                        .start();
                // Dismissing on the first pick makes the choice take effect without a separate
                // confirm button.
                dialog.dismiss();
        }
    }
}
