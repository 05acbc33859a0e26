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
    public void onItemClick(AdapterView parent, View widget, int i, long l) {
        ((SorteoActivity) this.activity).selectedRaffle = (Raffle) ((SorteoActivity) this.activity).raffles.get(i);
        ((SorteoActivity) this.activity).raffleSpinner.setSelection(i);
        ((SorteoActivity) this.activity).updateStats();
    }
}
