// Stand-in for Firebase Authentication (a sign-in service, not served here): email/password
// accounts kept in memory for the whole process. Task results arrive on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    // email -> {password, uid}
    private static final Map<String, String[]> ACCOUNTS = new HashMap<>();
    /**
     * The signed-in user lasts only for this process, whereas Firebase Authentication keeps it
     * across app restarts.
     */
    private static FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        synchronized (ACCOUNTS) {
            return currentUser;
        }
    }

    /** Creates the account and signs it in; fails if the email is taken or the password is short. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        synchronized (ACCOUNTS) {
            if (ACCOUNTS.containsKey(email)) {
                // Fails with a plain FirebaseException, where Firebase gives
                // FirebaseAuthUserCollisionException; the weak-password case below is likewise no
                // FirebaseAuthWeakPasswordException.
                return done(null, new FirebaseException("The email address is already in use by another account."));
            }
            if (password == null || password.length() < 6) {
                return done(null, new FirebaseException("The given password is invalid. [ Password should be at least 6 characters ]"));
            }
            ACCOUNTS.put(email, new String[]{password, newUid()});
        }
        return signInWithEmailAndPassword(email, password);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        synchronized (ACCOUNTS) {
            String[] account = ACCOUNTS.get(email);
            if (account == null) {
                return done(null, new FirebaseException("There is no user record corresponding to this identifier. The user may have been deleted."));
            }
            if (!account[0].equals(password)) {
                return done(null, new FirebaseException("The password is invalid or the user does not have a password."));
            }
            currentUser = new FirebaseUser(account[1], email);
            return done(currentUser, null);
        }
    }

    public Task<AuthResult> signInAnonymously() {
        synchronized (ACCOUNTS) {
            currentUser = new FirebaseUser(newUid(), null);
            return done(currentUser, null);
        }
    }

    public void signOut() {
        synchronized (ACCOUNTS) {
            currentUser = null;
        }
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    private static Task<AuthResult> done(FirebaseUser user, Exception error) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) source.setException(error);
            else source.setResult(() -> user);
        });
        return source.getTask();
    }
}
