/*
 * Passes an account-creation result back to RegisterActivity. On success it hands the email and
 * password that were entered to onRegistered; on failure it hands the error text to
 * onRegisterError.
 */
package com.belrivik.rifas;

import com.belrivik.rifas.firebase.AuthCallback;

/**
 * Outcome of creating an account on the register screen.
 */
public final class RegisterResultCallback implements AuthCallback {
    public final RegisterActivity activity;
    public final String email;
    public final String password;
    /**
     * Stored by the constructor; neither callback method reads it.
     */
    public final int kind;

    public RegisterResultCallback(RegisterActivity activity, String email, String password, int kind) {
        this.activity = activity;
        this.email = email;
        this.password = password;
        this.kind = kind;
    }

    @Override
    public void onSuccess() {
        activity.onRegistered(email, password);
    }

    @Override
    public void onError(String error) {
        activity.onRegisterError(error);
    }
}
