/*
 * Keeps the draw screen's selected raffle in step with a spinner. Picking an item sets the
 * selection and refreshes the stats, and clearing the spinner sets the selection to null.
 */
package com.belrivik.rifas;

import android.view.View;
import android.widget.AdapterView;

public final class SorteoSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {
    public final SorteoActivity activity;

    public SorteoSpinnerListener(SorteoActivity sorteoActivity) {
        this.activity = sorteoActivity;
    }

    @Override
    public final void onItemSelected(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
        SorteoActivity sorteoActivity = this.activity;
        // position indexes raffles directly, so the spinner's items must be in the same order as
        // that list.
        sorteoActivity.selectedRaffle = sorteoActivity.raffles.get(position);
        sorteoActivity.updateStats();
    }

    @Override
    public final void onNothingSelected(android.widget.AdapterView<?> adapterView) {
        // The stats are not refreshed when the selection is cleared.
        this.activity.selectedRaffle = null;
    }
}
