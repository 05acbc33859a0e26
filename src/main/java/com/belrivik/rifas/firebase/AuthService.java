/*
 * Wraps Firebase authentication and Firestore for user sessions and profile records. The
 * constructor takes both clients from the shared FirebaseManager and falls back to the SDK
 * defaults if that throws. saveUserProfile merges a profile into users/<uid>, and the login checks
 * read the current user from the auth client.
 */
package com.belrivik.rifas.firebase;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.belrivik.rifas.LogFailureListener;

import java.util.HashMap;

public final class AuthService {
    public FirebaseAuth auth;
    public FirebaseFirestore firestore;

    public AuthService() {
        try {
            this.auth = FirebaseManager.getInstance().getAuth();
            this.firestore = FirebaseManager.getInstance().getFirestore();
        } catch (Exception e) {
            Log.e("AuthService", "Error initializing AuthService", e);
            // Fallback to direct initialization
            this.auth = FirebaseAuth.getInstance();
            this.firestore = FirebaseFirestore.getInstance();
        }
    }

    /**
     * Builds uid, email and lastLogin first and then overlays extraFields, so an extra key with
     * the same name replaces a built value; merge keeps document fields that are not in the map.
     */
    public final void saveUserProfile(FirebaseUser firebaseUser, HashMap extraFields) {
        DocumentReference document = this.firestore.collection("users").document(firebaseUser.getUid());
        HashMap profile = new HashMap<>();
        profile.put("uid", firebaseUser.getUid());
        profile.put("email", firebaseUser.getEmail());
        profile.put("lastLogin", System.currentTimeMillis());
        if (extraFields != null) {
            profile.putAll(extraFields);
        }
        document.set(profile, SetOptions.merge())
                .addOnSuccessListener(new LogSuccessListener(5)).addOnFailureListener(new LogFailureListener(8));
    }

    public FirebaseUser getCurrentUser() {
        return this.auth.getCurrentUser();
    }

    public boolean isLoggedIn() {
        return this.auth.getCurrentUser() != null;
    }
}
