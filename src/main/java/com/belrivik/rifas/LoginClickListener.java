/*
 * Handles clicks for the login screen and for the draw animation screen. The action is chosen by
 * an index fixed at construction, and the host is cast to the activity type that action needs. A
 * login attempt checks both fields, shows loading and then starts one of two asynchronous
 * requests: vendors are checked against a Firestore vendors document, and everyone else signs in
 * through Firebase Auth. Results arrive only in the attached listeners, so onClick returns as soon
 * as the request starts.
 */
package com.belrivik.rifas;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.firestore.FirebaseFirestore;

public final class LoginClickListener implements View.OnClickListener {
    /**
     * Selects the action: 0 is login, 1 opens registration, and any other value closes the draw
     * animation screen. host is cast to the activity matching that action.
     */
    public final int action;
    /**
     * Held as the base type and cast in onClick, so a host that doesn't match the action throws
     * ClassCastException.
     */
    public final androidx.appcompat.app.AppCompatActivity host;

    public LoginClickListener(androidx.appcompat.app.AppCompatActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                LoginActivityFirebase loginActivityFirebase = (LoginActivityFirebase) this.host;
                String username = StringUtils.getText(loginActivityFirebase.usernameField);
                String password = StringUtils.getText(loginActivityFirebase.passwordField);
                if (username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(loginActivityFirebase, "Por favor complete todos los campos", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Loading is turned on before any request starts. Turning it off is left to the
                // result listeners, since every path below returns without waiting.
                loginActivityFirebase.setLoading(true);
                boolean startsWithV = username.startsWith("v");
                DatabaseHelper databaseHelper = loginActivityFirebase.database;
                // Vendor codes are "v" followed by digits
                if (startsWithV && username.length() > 5) {
                    try {
                        Long.parseLong(username.substring(1));
                        com.belrivik.rifas.firebase.FirebaseManager firebaseManager = com.belrivik.rifas.firebase.FirebaseManager.getInstance();
                        Log.d("LOGIN", "Detected vendor login attempt: " + username);
                        FirebaseFirestore firestore = firebaseManager.getFirestore();
                        Log.d("VENDOR_LOGIN", "Checking vendor: " + username);
                        firestore.collection("vendors").document(username).get().addOnSuccessListener(new VendorOrRaffleSuccessListener(loginActivityFirebase, password, username, firestore)).addOnFailureListener(new LoginFailureListener(loginActivityFirebase, username, password, 1));
                        return;
                    } catch (NumberFormatException unused) {
                    }
                }
                // A username the local database knows as a vendor takes the same Firestore path,
                // which covers vendor names outside the v-digits form.
                if (databaseHelper.checkVendor(username, "")) {
                    com.belrivik.rifas.firebase.FirebaseManager firebaseManager = com.belrivik.rifas.firebase.FirebaseManager.getInstance();
                    Log.d("LOGIN", "Detected vendor login attempt: " + username);
                    FirebaseFirestore firestore = firebaseManager.getFirestore();
                    Log.d("VENDOR_LOGIN", "Checking vendor: " + username);
                    firestore.collection("vendors").document(username).get().addOnSuccessListener(new VendorOrRaffleSuccessListener(loginActivityFirebase, password, username, firestore)).addOnFailureListener(new LoginFailureListener(loginActivityFirebase, username, password, 1));
                    return;
                }
                // A username without @ is lowercased and given a fixed domain, so letter case
                // never changes the address sent to Auth. A full address is only lowercased.
                String email = username.contains("@") ? username.toLowerCase() : username.toLowerCase() + "@accounts.example";
                com.belrivik.rifas.firebase.AuthService authService = loginActivityFirebase.authHelper;
                LoginResultCallback callback = new LoginResultCallback(loginActivityFirebase, username, password, 19);
                authService.auth.signInWithEmailAndPassword(email, password).addOnSuccessListener(new com.belrivik.rifas.firebase.FirebaseSuccessListener(0, authService, callback)).addOnFailureListener(new com.belrivik.rifas.firebase.CallbackFailureListener(callback, 3));
                return;
            }
            case 1: {
                Context context = (LoginActivityFirebase) this.host;
                context.startActivity(new Intent(context, RegisterActivity.class));
                return;
            }
            default: {
                ((SorteoAnimationActivity) this.host).finish();
                return;
            }
        }
    }
}
