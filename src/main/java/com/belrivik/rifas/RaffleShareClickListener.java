/*
 * Click handler for the raffle share screen whose action is fixed by the type code: 0 sends the
 * share message to one messaging app, 1 calls the activity's shareRaffle, and any other value
 * copies the share link to the clipboard.
 */
package com.belrivik.rifas;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public final class RaffleShareClickListener implements View.OnClickListener {
    public final int type;
    public final OptimizedRaffleShareActivity activity;

    public RaffleShareClickListener(OptimizedRaffleShareActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        OptimizedRaffleShareActivity activity = this.activity;

        switch (type) {
            case 0:
                String message = activity.buildShareMessage();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Tying the intent to this package makes startActivity throw
                // ActivityNotFoundException when the app is not installed, which the catch turns
                // into a toast followed by the general shareRaffle flow.
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(Intent.EXTRA_TEXT, message);

                try {
                    activity.startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "WhatsApp no está instalado", Toast.LENGTH_SHORT).show();
                    activity.shareRaffle();
                }
                break;

            case 1:
                activity.shareRaffle();
                break;

            default:
                // Reached for every type other than 0 and 1; the link is copied as plain text
                // under the label Raffle Link.
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);

                ClipData clip = ClipData.newPlainText("Raffle Link", activity.shareLink);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(activity, activity.getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
