/*
 * Returns the owner to the home screen when the credentials dialog's button is pressed.
 */
package com.belrivik.rifas;

import android.content.DialogInterface;
import android.content.Intent;

public final class HomeNavigationListener implements DialogInterface.OnClickListener {
    public final CreateRaffleActivity activity;
    public final String username;

    public HomeNavigationListener(CreateRaffleActivity activity, String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public final void onClick(DialogInterface dialog, int option) {
        CreateRaffleActivity ctx = this.activity;
        Intent homeIntent = new Intent(ctx, HomeActivity.class);
        // CLEAR_TOP drops activities above an existing HomeActivity, and finish then closes the
        // creation screen so Back does not return to it.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.putExtra("USERNAME", this.username);
        homeIntent.putExtra("USER_TYPE", "OWNER");
        ctx.startActivity(homeIntent);
        ctx.finish();
    }
}
