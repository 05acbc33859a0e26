/*
 * Builds the main menu from a session taken from the intent extras, or from UserPrefs when the
 * extras lack a username. With no session at all it hands over to the login screen. A vendor
 * logged in through Firestore is checked against the vendors collection. Remote config for the
 * update check, the rating prompt and a delayed notification step run last. changeLanguage stores
 * the choice, switches the locale and rebuilds the screen.
 */
package com.belrivik.rifas;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrivik.rifas.firebase.FirebaseManager;

import java.util.Locale;

import app.prompts.CompletionListener;
import app.prompts.RatingManager;
import app.prompts.VersionChecker;

/**
 * Main menu. The session comes from the login extras; screens that open it without extras
 * (draw results, a tapped notification) get the one saved in UserPrefs; with none the login
 * screen opens.
 */
public class HomeActivity extends AppCompatActivity {
    public String username, userType, vendorName, ticketRange, firebaseRaffleId;
    public long vendorRaffleId;
    public LogoutHelper logoutHelper;
    public NotificationPermissionHelper notificationHelper;
    public VersionChecker versionChecker;
    public RatingManager ratingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        username = intent.getStringExtra("USERNAME");
        userType = intent.getStringExtra("USER_TYPE");
        vendorName = intent.getStringExtra("VENDOR_NAME");
        // Holds -1 when the intent has no raffle id.
        vendorRaffleId = intent.getLongExtra("VENDOR_RAFFLE_ID", -1L);
        ticketRange = intent.getStringExtra("TICKET_RANGE");
        firebaseRaffleId = intent.getStringExtra("FIREBASE_RAFFLE_ID");

        SharedPreferences userPrefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        // Only username and userType are restored; vendorName, ticketRange and the raffle ids stay
        // as the intent left them.
        if (username == null) {
            username = userPrefs.getString("username", null);
            userType = userPrefs.getString("userType", "OWNER");
        }
        if (username == null) {
            startActivity(new Intent(this, LoginActivityFirebase.class));
            finish();
            // Returning here skips setContentView and every step below.
            return;
        }
        // The session is written back, so a later launch without extras restores the same user.
        userPrefs.edit().putString("username", username).putString("userType", userType).apply();

        setContentView(R.layout.activity_home);
        ((TextView) findViewById(R.id.tvWelcome)).setText("Bienvenido, " + (vendorName != null ? vendorName : username));
        // The array index is the number passed to HomeMenuClickListener, so reordering these ids
        // changes which action each card runs.
        int[] entries = {R.id.cardCreateRaffle, R.id.cardMyRaffles, R.id.cardReports, R.id.cardSorteo, R.id.cardLanguage, R.id.cardLogout};
        for (int i = 0; i < entries.length; i++) {
            findViewById(entries[i]).setOnClickListener(new HomeMenuClickListener(this, i));
        }
        logoutHelper = new LogoutHelper();

        // A vendor whose password the owner changed after this login is sent back to the login.
        // Only the Firestore login writes login_timestamp; a local login has nothing to compare.
        SharedPreferences vendorSession = getSharedPreferences("vendor_session", MODE_PRIVATE);
        long loginTimestamp = vendorSession.getLong("login_timestamp", 0);
        if ("VENDOR".equals(userType) && loginTimestamp > 0) {
            FirebaseManager.getInstance().getFirestore().collection("vendors").document(username).get()
                    .addOnSuccessListener(new VendorSyncOrLogoutListener(this, loginTimestamp, vendorSession))
                    .addOnFailureListener(new LogFailureListener(2));
        }

        // CompletionListener kind 1 receives the outcome of fetching and activating remote config
        // for this VersionChecker.
        versionChecker = new VersionChecker(this);
        versionChecker.remoteConfig.fetchAndActivate().addOnCompleteListener(new CompletionListener(1, versionChecker, this));
        ratingManager = new RatingManager(this);
        if (ratingManager.isPromptDue()) {
            ratingManager.showRatingDialog(this);
        }
        notificationHelper = new NotificationPermissionHelper(this);
        // notificationHelper is assigned before this runnable is posted to run 2000 ms later on
        // the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new ActivityRunnable(this, 0), 2000);
    }

    /** Saves the choice where BelrivikApp and LocaleHelper read it, applies it and redraws Home. */
    public void changeLanguage(String languageCode, AlertDialog dialog) {
        getSharedPreferences("language_prefs", MODE_PRIVATE).edit().putString("language_key", languageCode).apply();
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        // The dialog is dismissed before recreate. recreate runs onCreate again with the same
        // intent, so the session stays.
        dialog.dismiss();
        recreate();
    }
}
