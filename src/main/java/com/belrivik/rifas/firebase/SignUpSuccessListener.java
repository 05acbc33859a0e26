/*
 * After a Firebase Auth sign-up succeeds, saves a profile for the new user containing the email
 * and the creation time, then reports success to the AuthCallback.
 */
package com.belrivik.rifas.firebase;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;

import java.util.HashMap;

/**
 * A new account gets its users/{uid} document, then the callback is told.
 */
public final class SignUpSuccessListener implements OnSuccessListener<AuthResult> {
    public final AuthService authService;
    public final String email;
    public final AuthCallback callback;
    public final int kind;

    public SignUpSuccessListener(AuthService authService, String email, AuthCallback callback, int kind) {
        this.authService = authService;
        this.email = email;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(AuthResult result) {
        // createdAt is wall-clock epoch milliseconds taken when the listener runs, not when the
        // account was requested.
        HashMap map = new HashMap<>();
        map.put("email", email);
        map.put("createdAt", System.currentTimeMillis());
        authService.saveUserProfile(result.getUser(), map);
        // The callback is told as soon as saveUserProfile returns.
        callback.onSuccess();
    }
}
