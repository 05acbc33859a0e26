/*
 * Login screen that sends a user with an existing Firebase session straight to the home screen as
 * an owner, and otherwise binds a username and password form. onCreate builds the local database
 * helper and the auth service, and when a session exists it opens home and returns before any view
 * is bound. attemptVendorLogin checks vendor credentials in the local database and opens home with
 * the vendor's raffle details as intent extras. syncUserData stores the username in private
 * preferences and requests the messaging token, whose result TokenCompleteListener handles.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belrivik.rifas.firebase.AuthService;

import java.util.Map;

public class LoginActivityFirebase extends androidx.appcompat.app.AppCompatActivity {

    public EditText usernameField, passwordField;
    public Button loginButton;
    public TextView linkView;

    public DatabaseHelper database;
    public ProgressBar progressBar;

    public AuthService authHelper;
    public static final int DEFAULT_STATE = 0;

    public static void syncUserData(LoginActivityFirebase activity, String username) {
        // apply() queues the preference write in the background, so the token request on the next
        // line starts without waiting for the username to be saved.
        activity.getSharedPreferences("UserPrefs", MODE_PRIVATE).edit().putString("username", username).apply();
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenCompleteListener(activity, username));
        Log.d("LoginActivity", "Syncing data for user: ".concat(username));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        try {
            // If either constructor or the session check throws, the error is only logged and the
            // form below is still bound, so database or authHelper may be left null.
            database = new DatabaseHelper(this);
            authHelper = new AuthService();

            // Check if already logged in with Firebase
            if (authHelper.isLoggedIn()) {
                // The views are left unbound on this path, so the setLoading call inside
                // openHomeForCurrentUser relies on its null-button check.
                openHomeForCurrentUser();
                return;
            }
        } catch (Exception e) {
            Log.e("LoginActivityFirebase", "Error initializing services", e);
        }

        usernameField = findViewById(R.id.etUsername);
        passwordField = findViewById(R.id.etPassword);

        loginButton = findViewById(R.id.btnLogin);
        linkView = findViewById(R.id.tvRegister);

        progressBar = new ProgressBar(this);

        progressBar.setVisibility(View.GONE);

        // One listener class serves both views, told apart by the code passed: 0 for the login
        // button and 1 for the register link.
        loginButton.setOnClickListener(new LoginClickListener(this, 0));
        linkView.setOnClickListener(new LoginClickListener(this, 1));
    }

    /**
     * Clears the loading state, then opens home only if a Firebase user is present; with no user
     * it does nothing more and this screen stays.
     */
    public final void openHomeForCurrentUser() {
        setLoading(false);

        FirebaseUser user = authHelper.getCurrentUser();
        if (user != null) {
            // All Firebase users are owners (vendors remain local)
            Intent intent = new Intent(this, HomeActivity.class);
            // The user's email is passed as USERNAME, the type is always OWNER on this path, and
            // FIREBASE_USER marks the session as a Firebase one.
            intent.putExtra("USERNAME", user.getEmail());
            intent.putExtra("USER_TYPE", "OWNER");
            intent.putExtra("FIREBASE_USER", true);
            startActivity(intent);
            // finish() takes the login screen off the back stack, so Back from home does not
            // return to it.
            finish();
        }
    }

    /**
     * Checks the credentials against the local database, then loads the vendor's record; every
     * failure path clears loading, shows a toast and stays on this screen.
     */
    public final void attemptVendorLogin(String username, String password) {
        if (database.checkVendor(username, password)) {
            Map<String, Object> vendorInfo = database.getVendorInfo(username);
            if (vendorInfo != null) {
                // Loading is cleared before the raffle check, so it is off on both the
                // missing-raffle toast and the launch path.
                setLoading(false);

                Object raffleIdObj = vendorInfo.get("raffleId");
                if (raffleIdObj == null) {
                    Toast.makeText(this, "Error: No se encontró la rifa asignada al vendedor",
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // The map must hold raffleId as a Long, or this cast throws ClassCastException.
                long raffleId = (Long) raffleIdObj;

                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("USERNAME", username);
                intent.putExtra("USER_TYPE", "VENDOR");
                // A missing vendorName or ownerUsername is passed on as a null extra rather than
                // rejected.
                intent.putExtra("VENDOR_NAME", (String) vendorInfo.get("vendorName"));
                intent.putExtra("VENDOR_RAFFLE_ID", raffleId);
                intent.putExtra("VENDOR_OWNER", (String) vendorInfo.get("ownerUsername"));

                // The ticket range is optional; when it is absent the TICKET_RANGE key is left out
                // of the intent entirely.
                String ticketRange = (String) vendorInfo.get("ticketRange");
                if (ticketRange != null) {
                    intent.putExtra("TICKET_RANGE", ticketRange);
                }

                Log.d("VENDOR_LOGIN", "Local vendor login successful:");
                Log.d("VENDOR_LOGIN", "- Username: " + username);
                Log.d("VENDOR_LOGIN", "- Raffle ID: " + raffleId);
                Log.d("VENDOR_LOGIN", "- Vendor Name: " + vendorInfo.get("vendorName"));
                Log.d("VENDOR_LOGIN", "- Owner: " + vendorInfo.get("ownerUsername"));
                Log.d("VENDOR_LOGIN", "Starting HomeActivity...");

                // A failed launch is caught and shown, and the activity is not finished, so the
                // user can try again from this screen.
                try {
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    Log.e("VENDOR_LOGIN", "Error starting HomeActivity", e);
                    Toast.makeText(this, "Error al iniciar: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            } else {
                setLoading(false);
                Toast.makeText(LoginActivityFirebase.this, "Error al obtener información del vendedor",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            setLoading(false);
            Toast.makeText(LoginActivityFirebase.this, "Usuario o contraseña incorrectos",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public final void setLoading(boolean loading) {
        // The session check runs before the views are bound; there is nothing to update then.
        if (loginButton == null) return;
        // A disabled button receives no clicks, so a second submission cannot start while one is
        // loading.
        loginButton.setEnabled(!loading);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
