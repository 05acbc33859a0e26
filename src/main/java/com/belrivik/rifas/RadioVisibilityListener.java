package com.belrivik.rifas;

import android.view.View;
import android.widget.RadioGroup;

// Shows a layout only while radio button R.id.manual_lottery_radio is checked
public final class RadioVisibilityListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * kind 0 expects owner to be a CreateRaffleActivity, and any other value an
     * EditRaffleActivity.
     */
    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity owner;
    public RadioVisibilityListener(androidx.appcompat.app.AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (this.kind) {

            case 0x0: // CreateRaffleActivity
                // Any checked id other than R.id.manual_lottery_radio, including -1 when the selection is
                // cleared, hides the layout.
                if (checkedId == R.id.manual_lottery_radio) {
                    ((CreateRaffleActivity) this.owner).extraLayout.setVisibility(View.VISIBLE);
                } else {
                    ((CreateRaffleActivity) this.owner).extraLayout.setVisibility(View.GONE);
                }
                return;

            default: // 0x1 — EditRaffleActivity
                if (checkedId == R.id.manual_lottery_radio) {
                    ((EditRaffleActivity) this.owner).lotteryContainer.setVisibility(View.VISIBLE);
                } else {
                    ((EditRaffleActivity) this.owner).lotteryContainer.setVisibility(View.GONE);
                }
                return;
        }
    }
}
