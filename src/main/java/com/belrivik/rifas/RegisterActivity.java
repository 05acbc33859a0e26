/*
 * Registration screen that collects an email, a password and its confirmation, and gives the
 * button's click handling to ReportClickListener. It receives the outcome through onRegistered or
 * onRegisterError, both of which clear the loading state first. A successful registration also
 * stores the user in the local database and restarts the login screen as a fresh task.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

public class RegisterActivity extends androidx.appcompat.app.AppCompatActivity {

    public EditText emailInput, passwordInput, confirmPasswordInput;
    public Button btnRegister;
    public ProgressBar progressBar;
    public DatabaseHelper dbHelper;
    public com.belrivik.rifas.firebase.AuthService authService;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        dbHelper = new DatabaseHelper(this);
        authService = new com.belrivik.rifas.firebase.AuthService();

        emailInput = findViewById(R.id.etEmail);
        passwordInput = findViewById(R.id.etPassword);
        confirmPasswordInput = findViewById(R.id.etConfirmPassword);
        btnRegister = findViewById(R.id.btnRegister);
        progressBar = findViewById(R.id.progressBar);

        // The field checks and the account creation are ReportClickListener's register branch;
        // its callback (RegisterResultCallback) comes back to onRegistered or onRegisterError.
        btnRegister.setOnClickListener(new ReportClickListener(this, 2));
    }

    public final void onRegistered(String email, String password) {
        setLoading(false);
        // Guardar también en SQLite local
        dbHelper.addUser(email, password);
        Toast.makeText(RegisterActivity.this,
                "Registro exitoso", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(RegisterActivity.this, LoginActivityFirebase.class);
        // NEW_TASK with CLEAR_TASK removes this and every earlier activity, so pressing back on
        // the login screen cannot return to registration.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public final void onRegisterError(String message) {
        setLoading(false);
        Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Disables the button while a request runs, so it cannot be submitted twice; the progress bar
     * is null-checked.
     */
    public final void setLoading(boolean loading) {
        btnRegister.setEnabled(!loading);
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
