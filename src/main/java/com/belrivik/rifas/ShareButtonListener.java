/*
 * Runs one of three share actions for RaffleShareActivity, depending on kind. Kind 0 sends the
 * activity's share message to WhatsApp, and kind 1 calls the activity's general shareRaffle. Any
 * other kind copies shareLink to the clipboard.
 */
package com.belrivik.rifas;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

// RaffleShareActivity share actions
public final class ShareButtonListener implements View.OnClickListener {
    public final RaffleShareActivity activity;
    public final int kind;
    public ShareButtonListener(RaffleShareActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {

            case 0x0: // WhatsApp
                String msg = ((RaffleShareActivity) this.activity).buildShareMessage();
                Intent whatsApp = new Intent(Intent.ACTION_SEND);
                whatsApp.setType("text/plain");
                // setPackage limits the intent to WhatsApp. If WhatsApp is not installed,
                // startActivity throws ActivityNotFoundException instead of showing a chooser.
                whatsApp.setPackage("com.whatsapp");
                whatsApp.putExtra(Intent.EXTRA_TEXT, msg);
                try {
                    ((RaffleShareActivity) this.activity).startActivity(whatsApp);
                } catch (ActivityNotFoundException e) {
                    // The fallback tells the user, then opens the general share path so the tap
                    // still leads somewhere.
                    Toast.makeText((RaffleShareActivity) this.activity, "WhatsApp no está instalado", Toast.LENGTH_SHORT).show();
                    ((RaffleShareActivity) this.activity).shareRaffle();
                }
                return;

            case 0x1: // Share
                ((RaffleShareActivity) this.activity).shareRaffle();
                return;

            default: // 0x2 — Copy link
                ((ClipboardManager) ((RaffleShareActivity) this.activity).getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("Raffle Link", ((RaffleShareActivity) this.activity).shareLink));
                // Resource R.string.link_copied is the same confirmation string used by
                // SimpleShareClickListener.
                Toast.makeText((RaffleShareActivity) this.activity, ((RaffleShareActivity) this.activity).getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
