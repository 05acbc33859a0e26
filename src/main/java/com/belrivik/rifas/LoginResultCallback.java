package com.belrivik.rifas;

import android.content.Intent;
import android.widget.Toast;

import com.belrivik.rifas.firebase.AuthCallback;

/**
 * Outcome of the owner's Firebase sign-in. On failure an account kept in the local users table
 * still signs in; otherwise the form is given back with a message.
 */
public final class LoginResultCallback implements AuthCallback {
    public final LoginActivityFirebase activity;
    public final String username;
    public final String password;
    public final int kind;

    public LoginResultCallback(LoginActivityFirebase activity, String username, String password, int kind) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.kind = kind;
    }

    @Override
    public void onSuccess() {
        // syncUserData is called before Home opens.
        LoginActivityFirebase.syncUserData(activity, username);
        activity.openHomeForCurrentUser();
    }

    @Override
    public void onError(String error) {
        // Loading ends first so the form is usable whether or not the local check succeeds.
        activity.setLoading(false);
        // A matching local account opens Home as OWNER despite the Firebase error.
        if (activity.database.checkUser(username, password)) {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.putExtra("USERNAME", username);
            intent.putExtra("USER_TYPE", "OWNER");
            activity.startActivity(intent);
            // Login is finished so Back does not return to it.
            activity.finish();
            return;
        }
        Toast.makeText(activity, "Usuario o contraseña incorrectos", Toast.LENGTH_SHORT).show();
    }
}
