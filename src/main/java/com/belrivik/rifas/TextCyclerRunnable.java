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
        // The last array entry is never shown. With 4 messages, only entries 0 to 2 appear, after
        // which the loop stops posting. An array of length 0 or 1 shows nothing.
        if (index < messages.length - 1) {
            activity.tvShareTitle.setText(messages[index]);
            index++;
            // The runnable re-posts itself every 500 ms until the index limit is reached. Nothing
            // here cancels it early.
            handler.postDelayed(this, 500);
        }
    }
}
