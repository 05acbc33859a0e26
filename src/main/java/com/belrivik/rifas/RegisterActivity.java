package com.belrivik.rifas;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

public class RegisterActivity extends f.j_2 {

    public EditText etName, etEmail, etPassword;
    public Button btnRegister;
    public ProgressBar progressBar;
    public DatabaseHelper dbHelper;
    public com.belrivik.rifas.firebase.AuthService firebaseAuth;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        dbHelper = new DatabaseHelper(this);
        firebaseAuth = new com.belrivik.rifas.firebase.AuthService();

        etName = findViewById(R.id.etName);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btnRegister = findViewById(R.id.btnRegister);
        progressBar = findViewById(R.id.progressBar);

        btnRegister.setOnClickListener(v -> {
            String name = etName.getText().toString().trim();
            String email = etEmail.getText().toString().trim();
            String password = etPassword.getText().toString().trim();

            if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, R.string.error_empty_fields, Toast.LENGTH_SHORT).show();
                return;
            }

            setLoading(true);
            firebaseAuth.registerUser(email, password, name,
                    new com.belrivik.rifas.firebase.AuthService.AuthCallback() {
                        @Override
                        public void onSuccess(com.belrivik.rifas.firebase.models.User firebaseUser) {
                            runOnUiThread(() -> {
                                setLoading(false);
                                if (dbHelper.getUser(email) != null) {
                                    Toast.makeText(RegisterActivity.this,
                                            R.string.error_email_registered, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Guardar datos completos en SQLite
                                dbHelper.saveUser(
                                        firebaseUser.getUsername(),
                                        firebaseUser.getName(),
                                        firebaseUser.getEmail(),
                                        password,
                                        firebaseUser.getRole(),
                                        firebaseUser.getPhone(),
                                        firebaseUser.getAddress(),
                                        firebaseUser.getPaymentReceiver(),
                                        firebaseUser.getPaymentInfo()
                                );
                                Toast.makeText(RegisterActivity.this,
                                        "Registro exitoso", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            });
                        }

                        @Override
                        public void onError(String message) {
                            runOnUiThread(() -> {
                                setLoading(false);
                                // Fallback: intentar registrar en SQLite local si Firebase falla
                                if (dbHelper.getUser(email) != null) {
                                    Toast.makeText(RegisterActivity.this,
                                            R.string.error_email_registered, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                dbHelper.saveUser(email, name, email, password, "USER",
                                        "", "", "", "");
                                Toast.makeText(RegisterActivity.this,
                                        "Registro exitoso (sin conexión)", Toast.LENGTH_SHORT).show();
                                finish();
                            });
                        }
                    });
        });
    }

    public final void setLoading(boolean loading) {
        btnRegister.setEnabled(!loading);
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
