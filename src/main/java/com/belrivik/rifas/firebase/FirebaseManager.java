/*
 * Holds one shared set of Firebase clients (auth, Firestore, storage, messaging) plus references
 * to two sync services. getInstance builds the singleton lazily under the class lock, and reset
 * drops it so the next call builds a fresh one. The constructor fetches each client and, if any
 * lookup throws, tries once more; the getters for the four clients repeat the lookup while their
 * field is still null. initialize is a separate static step that sets up the default app, logs its
 * configuration and issues a test Firestore read.
 */
package com.belrivik.rifas.firebase;

import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.storage.FirebaseStorage;
import com.belrivik.rifas.LogFailureListener;
import com.belrivik.rifas.BelrivikApp;

public final class FirebaseManager {
    /**
     * Set lazily by getInstance and cleared by reset, both synchronized on the class.
     */
    public static FirebaseManager instance;
    public FirebaseAuth auth;
    public FirebaseFirestore firestore;
    public FirebaseStorage storage;
    public FirebaseMessaging messaging;
    public OptimizedSyncService optimizedSyncService;
    public SimpleSyncService syncService;
    
    /**
     * A lookup that throws leaves the later fields unset until the retry; if the retry also fails,
     * the fields still unset stay null and the getters try again on use.
     */
    public FirebaseManager() {
        try {
            // Initialize Firebase services
            auth = FirebaseAuth.getInstance();
            firestore = FirebaseFirestore.getInstance();
            storage = FirebaseStorage.getInstance();
            messaging = FirebaseMessaging.getInstance();
        } catch (Exception e) {
            Log.e("FirebaseManager", "Error initializing Firebase services", e);
            // Retry after initializing the default app
            try {
                FirebaseApp.initializeApp(FirebaseApp.getInstance().getApplicationContext());
                auth = FirebaseAuth.getInstance();
                firestore = FirebaseFirestore.getInstance();
                storage = FirebaseStorage.getInstance();
                messaging = FirebaseMessaging.getInstance();
            } catch (Exception retryException) {
                Log.e("FirebaseManager", "Second attempt to initialize Firebase failed", retryException);
            }
        }
    }
    
    /**
     * Every failure here is caught and logged, so the app keeps starting even when setup or the
     * connectivity check fails.
     */
    public static void initialize(BelrivikApp application) {
        try {
            // Initialize Firebase
            FirebaseApp.initializeApp(application);
            Log.d("FirebaseManager", "Firebase initialized successfully");
            
            // Log the loaded configuration
            FirebaseApp app = FirebaseApp.getInstance();
            Log.d("FirebaseManager", "Firebase project: " + app.getOptions().getProjectId());
            Log.d("FirebaseManager", "Firebase app ID: " + app.getOptions().getApplicationId());
            // Logs only the first ten characters of the API key; a shorter key throws here, and
            // the catch below absorbs it and skips the test read.
            Log.d("FirebaseManager", "Firebase API Key: " + app.getOptions().getApiKey().substring(0, 10) + "...");
            
            // Test Firestore connectivity
            FirebaseFirestore.getInstance().collection("test").document("test")
                .get()
                .addOnSuccessListener(new LogSuccessListener(6))
                .addOnFailureListener(new LogFailureListener(9));
                
        } catch (Exception e) {
            Log.e("FirebaseManager", "Error initializing Firebase", e);
        }
    }
    
    public static synchronized void reset() {
        instance = null;
    }
    
    /**
     * Synchronized so that concurrent first calls build a single instance.
     */
    public static synchronized FirebaseManager getInstance() {
        if (instance == null) {
            instance = new FirebaseManager();
        }
        return instance;
    }
    
    public FirebaseAuth getAuth() {
        // A null field means construction failed; the lookup is retried here, and null is returned
        // if it fails again.
        if (auth == null) {
            Log.w("FirebaseManager", "Auth was null, attempting to reinitialize");
            try {
                auth = FirebaseAuth.getInstance();
            } catch (Exception e) {
                Log.e("FirebaseManager", "Failed to reinitialize Auth", e);
            }
        }
        return auth;
    }
    
    public String getCurrentUserId() {
        // Reads the auth field without the retry in getAuth, so auth must already be set; returns
        // null when nobody is signed in.
        return auth.getCurrentUser() != null ? auth.getCurrentUser().getUid() : null;
    }
    
    public FirebaseFirestore getFirestore() {
        if (firestore == null) {
            Log.w("FirebaseManager", "Firestore was null, attempting to reinitialize");
            try {
                firestore = FirebaseFirestore.getInstance();
            } catch (Exception e) {
                Log.e("FirebaseManager", "Failed to reinitialize Firestore", e);
            }
        }
        return firestore;
    }
    
    public FirebaseMessaging getMessaging() {
        if (messaging == null) {
            Log.w("FirebaseManager", "Messaging was null, attempting to reinitialize");
            try {
                messaging = FirebaseMessaging.getInstance();
            } catch (Exception e) {
                Log.e("FirebaseManager", "Failed to reinitialize Messaging", e);
            }
        }
        return messaging;
    }
    
    public FirebaseStorage getStorage() {
        if (storage == null) {
            Log.w("FirebaseManager", "Storage was null, attempting to reinitialize");
            try {
                storage = FirebaseStorage.getInstance();
            } catch (Exception e) {
                Log.e("FirebaseManager", "Failed to reinitialize Storage", e);
            }
        }
        return storage;
    }
    
    public boolean isUserLoggedIn() {
        return auth.getCurrentUser() != null;
    }
    
    public void setOptimizedSyncService(OptimizedSyncService optimizedSyncService) {
        this.optimizedSyncService = optimizedSyncService;
    }
    
    public void setSyncService(SimpleSyncService syncService) {
        this.syncService = syncService;
    }
}
