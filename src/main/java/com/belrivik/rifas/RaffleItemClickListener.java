/*
 * Handles taps on a raffle row's action buttons, with the mode choosing the behaviour. Mode 1
 * opens vendor management at once, with no animation. Every other mode shrinks the tapped view to
 * 80% for 100 ms and springs it back. Then, 150 ms after the tap, it hands off to
 * RaffleActionRunnable, which deletes for mode 0 and edits otherwise.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

public final class RaffleItemClickListener implements View.OnClickListener {
    public final int mode;
    public final RaffleListAdapter holder;
    public final int position;

    public RaffleItemClickListener(RaffleListAdapter adapter, int position, int mode) {
        this.mode = mode;
        this.holder = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            // The 150 ms delay outlasts the 100 ms shrink, so the action starts as the view begins
            // growing back. The Handler is bound to the looper of the thread handling the click,
            // which is the UI thread.
            case 0:
                // Add scale animation for visual feedback
                v.animate()
                        .scaleX(0.8f)
                        .scaleY(0.8f)
                        .setDuration(100)
                        .withEndAction(new ScaleResetRunnable(v, 0))
                        .start();

                // Add small delay to show animation before action
                new Handler().postDelayed(new RaffleActionRunnable(this.holder, this.position, 0), 150);
                return;
            case 1:
                // Manage vendors button
                RaffleListAdapter listAdapter = this.holder;
                ViewClickLogger.onViewClicked(v);
                OnManageVendorsClickListener listener = listAdapter.manageVendorsListener;
                if (listener != null) {
                    
                    MyRafflesAdapterListener mrl = (MyRafflesAdapterListener) listener;
                    int position = this.position;
                    
                    // The index is checked against the live list, as in RaffleActionRunnable. An
                    // out-of-range index is logged, and a null raffle is skipped without a
                    // message.
                    if (position >= 0 && position < mrl.activity.raffles.size()) {
                        Raffle raffle = mrl.activity.raffles.get(position);
                        if (raffle != null) {
                            Intent intent = new Intent(mrl.activity, VendorManagementActivity.class);
                            intent.putExtra("RAFFLE_ID", raffle.getId());
                            intent.putExtra("RAFFLE_NAME", raffle.getRaffleName());
                            mrl.activity.startActivity(intent);
                        }
                    } else {
                        Log.e("MyRafflesActivity", "Invalid vendor management position: " + position);
                    }
                }
                return;
            // Any mode other than 0 or 1, e.g. 2, maps to action mode 1, which
            // RaffleActionRunnable treats as edit.
            default:
                // Add scale animation for visual feedback
                v.animate()
                        .scaleX(0.8f)
                        .scaleY(0.8f)
                        .setDuration(100)
                        .withEndAction(new ScaleResetRunnable(v, 1))
                        .start();

                // Add small delay to show animation before action
                new Handler().postDelayed(new RaffleActionRunnable(this.holder, this.position, 1), 150);
                return;
        }
    }
}
