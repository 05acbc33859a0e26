/*
 * Selects the clicked raffle in SorteoActivity. The position indexes the activity's raffles list,
 * and the spinner is moved to the same position. updateStats runs after selectedRaffle is set, so
 * the stats reflect the new choice.
 */
package com.belrivik.rifas;

import android.view.View;
import android.widget.AdapterView;

// SorteoActivity raffle item click listener
public final class SorteoItemClickListener implements AdapterView.OnItemClickListener {
    public final SorteoActivity activity;
    public SorteoItemClickListener(SorteoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View widget, int position, long id) {
        this.activity.selectedRaffle = this.activity.raffles.get(position);
        this.activity.raffleSpinner.setSelection(position);
        this.activity.updateStats();
    }
}
