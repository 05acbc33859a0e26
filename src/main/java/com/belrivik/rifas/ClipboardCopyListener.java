/*
 * Dialog button handler that finishes raffle creation. It copies the generated link, confirms with
 * a toast and returns to the home screen as the owner. The creation activity is then closed, so
 * Back does not lead to the form again.
 */
package com.belrivik.rifas;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

public final class ClipboardCopyListener implements android.content.DialogInterface.OnClickListener {
    public final CreateRaffleActivity activity;
    public final StringBuilder linkText;
    public final String username;

    public ClipboardCopyListener(CreateRaffleActivity activity, StringBuilder linkText, String username) {
        this.activity = activity;
        this.linkText = linkText;
        this.username = username;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CreateRaffleActivity createRaffleActivity = this.activity;
        ((ClipboardManager) createRaffleActivity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(createRaffleActivity.getString(R.string.raffle_link), this.linkText.toString()));
        Toast.makeText(createRaffleActivity, createRaffleActivity.getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(createRaffleActivity, HomeActivity.class);
        // An existing HomeActivity is reused and the screens above it are dropped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("USERNAME", this.username);
        // HomeActivity gets the same username and, from this path, always the OWNER role.
        intent.putExtra("USER_TYPE", "OWNER");
        createRaffleActivity.startActivity(intent);
        createRaffleActivity.finish();
    }
}
