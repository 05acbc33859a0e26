package com.belrivik.rifas;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Passwords as the app stores them, in SQLite and in the sellers' Firestore documents: a PBKDF2
 * hash salted with the account name, so the same account and password give the same value on
 * every phone. An empty password stays empty ("Sin contraseña").
 */
public final class PasswordHasher {
    private static final String PREFIX = "pbkdf2$";

    public static String hash(String account, String password) {
        // Null and empty are returned as given, so a password-less account compares as empty.
        if (password == null || password.isEmpty()) {
            return password;
        }
        try {
            // PBKDF2WithHmacSHA1 is the PBKDF2 that every supported Android version (minSdk 24) has.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), ("rifas:" + account).getBytes(StandardCharsets.UTF_8), 10000, 256);
            // 10000 iterations and 256 bits give a 32-byte key, 44 Base64 characters after the
            // prefix.
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return PREFIX + Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Thrown unchecked so a missing algorithm is never read as a wrong password.
            throw new IllegalStateException(e);
        }
    }

    /** Whether the typed password is the stored one; a document written before hashing holds it as typed. */
    public static boolean matches(String stored, String account, String password) {
        // The prefix tells hashed from plain stored values; stored must not be null.
        return stored.startsWith(PREFIX) ? stored.equals(hash(account, password)) : stored.equals(password);
    }
}
