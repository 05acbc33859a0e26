package com.belrivik.rifas;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * A Firestore step of the vendor login failed (kind 1: reading the vendor document, 2: finding
 * the owner's raffle); the login goes on against the local vendors table.
 */
public final class LoginFailureListener implements OnFailureListener {
    public final LoginActivityFirebase activity;
    public final String username;
    public final String password;
    public final int kind;

    public LoginFailureListener(LoginActivityFirebase activity, String username, String password, int kind) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception e) {
        // Kind 1 and any other value differ only in the logged message.
        Log.e("VENDOR_LOGIN", kind == 1 ? "Error checking vendor in Firebase" : "Error searching owner raffle in Firebase", e);
        // The failure is not shown to the user; the local vendors table decides the login.
        activity.attemptVendorLogin(username, password);
    }
}
