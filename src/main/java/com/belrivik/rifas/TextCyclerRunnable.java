package com.belrivik.rifas;

import android.os.Handler;

// Cycles status messages on RaffleShareActivity's title every 500 ms
public final class TextCyclerRunnable implements Runnable {
    public final RaffleShareActivity activity;
    public final String[] messages;
    public final Handler handler;
    public int index;

    public TextCyclerRunnable(RaffleShareActivity activity, String[] messages, Handler handler) {
        this.activity = activity;
        this.messages = messages;
        this.handler = handler;
        this.index = 0;
    }

    @Override
    public void run() {
        // Each entry is shown once, in order, after which the loop stops posting. An empty array
        // shows nothing.
        if (index < messages.length) {
            activity.tvShareTitle.setText(messages[index]);
            index++;
            // The runnable re-posts itself every 500 ms until the index limit is reached. Nothing
            // here cancels it early.
            handler.postDelayed(this, 500);
        }
    }
}
