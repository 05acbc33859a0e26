/*
 * Performs the same three share actions for SimpleShareActivity. Kind 0 sends the
 * buildShareMessage text to WhatsApp, kind 1 calls shareRaffle, and any other kind copies shareUrl
 * and confirms with a toast. SimpleShareTask wires kinds 0, 1 and 2 to the WhatsApp, share and
 * copy buttons.
 */
package com.belrivik.rifas;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

// SimpleShareActivity share-action listeners
public final class SimpleShareClickListener implements View.OnClickListener {
    public final int kind;
    public final SimpleShareActivity activity;
    public SimpleShareClickListener(SimpleShareActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {

            case 0x0: // WhatsApp
                String msg = ((SimpleShareActivity) this.activity).buildShareMessage();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage("com.whatsapp");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                try {
                    ((SimpleShareActivity) this.activity).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Without WhatsApp, the toast is shown and the general share flow runs
                    // instead.
                    Toast.makeText((SimpleShareActivity) this.activity, "WhatsApp no está instalado", Toast.LENGTH_SHORT).show();
                    ((SimpleShareActivity) this.activity).shareRaffle();
                }
                return;

            case 0x1: // Share
                ((SimpleShareActivity) this.activity).shareRaffle();
                return;

            default: // 0x2 — Copy link
                ((ClipboardManager) ((SimpleShareActivity) this.activity).getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("Raffle Link", ((SimpleShareActivity) this.activity).shareUrl));
                // The clip holds shareUrl, not the message text, under the label "Raffle Link".
                Toast.makeText((SimpleShareActivity) this.activity, ((SimpleShareActivity) this.activity).getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
