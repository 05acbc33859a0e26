package com.belrivik.rifas;

import android.content.Context;

import java.util.Locale;

/**
 * The app language: es, en or pt, kept in language_prefs under language_key.
 */
public final class LocaleHelper {

    /** The device language when the app offers it, otherwise Spanish. */
    public static String getDefaultLanguage() {
        String language = Locale.getDefault().getLanguage();
        // Any device language other than en and pt maps to es.
        return language.equals("en") || language.equals("pt") ? language : "es";
    }

    public static String getLanguage(Context context) {
        // Without a saved choice the device default is returned but not saved.
        return context.getSharedPreferences("language_prefs", Context.MODE_PRIVATE)
                .getString("language_key", getDefaultLanguage());
    }
}
