/*
 * Sets the app-wide language before any screen starts, then brings up Firebase and the mobile ads
 * SDK once per process. The language code is kept in the private "language_prefs" store. It is
 * detected from the device only on the first run and read back on later runs, so a code saved
 * under "language_key" takes effect at the next launch.
 */
package com.belrivik.rifas;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.belrivik.rifas.firebase.FirebaseManager;

import java.util.Locale;

public class BelrivikApp extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();

        SharedPreferences preferences = getSharedPreferences("language_prefs", Context.MODE_PRIVATE);
        boolean isFirstRun = preferences.getBoolean("first_run_language_detection", true);
        String language;

        // The first-run flag is cleared in the same apply() that saves the code, so both change
        // together.
        if (isFirstRun) {
            // Detect device language by default
            language = LocaleHelper.getDefaultLanguage();

            // Save the detected language and mark as not first run
            preferences.edit()
                    .putString("language_key", language)
                    .putBoolean("first_run_language_detection", false)
                    .apply();
        } else {
            // Use saved language or fallback to device language
            language = preferences.getString("language_key", LocaleHelper.getDefaultLanguage());
        }

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, resources.getDisplayMetrics());

        // Initialize Firebase early
        try {
            // A failure here is logged and swallowed, so startup continues and the ads SDK below
            // still initializes.
            FirebaseManager.initialize(this);
            Log.d("BelrivikApp", "Firebase initialized successfully");
        } catch (Exception e) {
            Log.e("BelrivikApp", "Error initializing Firebase in Application", e);
        }

        // Initialize Google Mobile Ads SDK at app startup
        MobileAds.initialize(this, new AdMobInitListener());
    }
}
