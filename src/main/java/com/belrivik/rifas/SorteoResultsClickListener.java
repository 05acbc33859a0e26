/*
 * Handles the two buttons of the draw results screen. Mode 0 builds a plain-text summary of the
 * winners and offers it through the system share chooser. Any other mode returns to the home
 * screen and finishes the results activity.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.view.View;

public final class SorteoResultsClickListener implements View.OnClickListener {
    public final int mode;
    public final SorteoResultsActivity activity;

    public SorteoResultsClickListener(SorteoResultsActivity sorteoResultsActivity, int mode) {
        this.mode = mode;
        this.activity = sorteoResultsActivity;
    }

    @Override
    public final void onClick(View view) {
        SorteoResultsActivity sorteoResultsActivity = this.activity;
        switch (mode) {
            case 0:
                // A null raffle name leaves only a blank line under the heading.
                StringBuilder text = new StringBuilder().append("🎉 RESULTADOS DEL SORTEO 🎉\n").append(sorteoResultsActivity.raffleName != null ? sorteoResultsActivity.raffleName + "\n\n" : "\n");
                // The three winner lists are read with the same index, so the name and phone lists
                // must be at least as long as the numbers list, or get throws.
                for (int i = 0; i < sorteoResultsActivity.winnerNumbers.size(); i++) {
                    // Winners are numbered from 1, so index 0 prints GANADOR #1.
                    text.append("🏆 GANADOR #").append(i + 1).append("\n").append("Boleto N° ").append(sorteoResultsActivity.winnerNumbers.get(i)).append("\n");
                    // A null or empty name or phone is left out, so a winner may show only the
                    // ticket line.
                    if (sorteoResultsActivity.winnerNames.get(i) != null && !sorteoResultsActivity.winnerNames.get(i).isEmpty()) {
                        text.append("👤 ").append(sorteoResultsActivity.winnerNames.get(i)).append("\n");
                    }
                    if (sorteoResultsActivity.winnerPhones.get(i) != null && !sorteoResultsActivity.winnerPhones.get(i).isEmpty()) {
                        text.append("📞 ").append(sorteoResultsActivity.winnerPhones.get(i)).append("\n");
                    }
                    text.append("\n");
                }
                String message = text.append("¡Felicidades a los ganadores! 🎊").toString();
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", message);
                sorteoResultsActivity.startActivity(Intent.createChooser(intent, "Compartir resultados"));
                return;
            default:
                Intent homeIntent = new Intent(sorteoResultsActivity, HomeActivity.class);
                // NEW_TASK plus CLEAR_TOP closes the screens above an existing home and brings home
                // to the front.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                sorteoResultsActivity.startActivity(homeIntent);
                // Finishing removes the results screen even when home was already running
                // underneath.
                sorteoResultsActivity.finish();
                return;
        }
    }
}
