/*
 * The constructor chosen fixes mode, and onSuccess casts the four Object fields back to whatever
 * that mode stored in them. Mode 0 starts two more Firestore calls and returns. Mode 1 ends in one
 * of several ways: it starts HomeActivity, hands off to RaffleFetchListener,
 * OwnerRaffleQueryListener or attemptVendorLogin, or shows a toast for a deactivated seller. Mode
 * 2 stores the new document id in preferences, notifies the SyncCallback, and then starts a
 * SyncTask thread. result is read only in modes 1 and 2, as a DocumentSnapshot and as a
 * DocumentReference.
 */
package com.belrivik.rifas;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Firestore success handler for sellers and raffles; mode fixes what the fields hold: 0 copies a
 * seller saved under its raffle to the vendors collection, 1 checks a seller's sign-in against
 * the vendors document, 2 keeps the id of a raffle just added and starts its ticket sync.
 */
public final class VendorOrRaffleSuccessListener implements OnSuccessListener {

    /**
     * Set only by the constructors: 1, 0 and 2, in declaration order.
     */
    public final int mode;
    public final Object source;
    public final Object key;
    public final Object label;
    public final Object db;

    /**
     * Sign-in constructor. The key argument holds the password as typed and label holds the
     * username, as onSuccess reads them. db serves any further raffle lookups.
     */
    public VendorOrRaffleSuccessListener(
            final LoginActivityFirebase source,
            final String key,
            final String label,
            final FirebaseFirestore db
    ) {
        mode = 1;
        this.source = source;
        this.key = key;
        this.label = label;
        this.db = db;
    }

    /**
     * Seller-copy constructor. key is the seller's email, used as the document id; label is the
     * raffle id, and source is the seller data already written.
     */
    public VendorOrRaffleSuccessListener(
            final String key,
            final String label,
            final HashMap source,
            final FirebaseFirestore db
    ) {
        mode = 0;
        this.key = key;
        this.label = label;
        this.source = source;
        this.db = db;
    }

    /**
     * Raffle-sync constructor. key is the sync service; source is the raffle data map whose
     * "username" entry names the owner; label is the raffle, and db is the callback to notify.
     */
    public VendorOrRaffleSuccessListener(
            final com.belrivik.rifas.firebase.SimpleSyncService key,
            final HashMap source,
            final Raffle label,
            final com.belrivik.rifas.firebase.SyncCallback db
    ) {
        mode = 2;
        this.key = key;
        this.source = source;
        this.label = label;
        this.db = db;
    }

    @Override
    public final void onSuccess(
            final Object result
    ) {
        // Copies the fields into locals, then dispatches on mode; the default branch serves mode
        // 2.
        Object data = db;
        Object label = this.label;
        Object host = source;
        Object object = key;
        switch (mode) {
            case 0: {
                String vendorEmail = (
                        String
                ) object;
                String raffleId = (
                        String
                ) label;

                Log.d(
                        "Firebase",
                        "Vendedor guardado exitosamente en Firebase: " + vendorEmail + " en rifa: " + raffleId
                );

                // Builds a new map from the stored one, so adding localRaffleId leaves the
                // caller's map unchanged.
                HashMap firebaseData = new HashMap(
                        (HashMap) host
                );
                firebaseData.put(
                        "localRaffleId",
                        raffleId
                );

                // Two independent calls follow. One writes to vendors/<email>, with its own
                // success and failure listeners. The other reads
                // raffles/<raffleId>/vendors/<email>, handled by DocumentSuccessListener. Neither
                // call waits for the other.
                FirebaseFirestore db = (
                        FirebaseFirestore
                ) data;
                ((db.collection(
                        "vendors"
                )).document(
                        vendorEmail
                ))
                .set(
                        firebaseData
                )
                .addOnSuccessListener(
                        new SyncSuccessListener(
                                vendorEmail,
                                0
                        )
                )
                .addOnFailureListener(
                        new LogFailureListener(
                                0
                        )
                );

                ((((db.collection(
                        "raffles"
                )).document(
                        raffleId
                ))
                .collection(
                        "vendors"
                ))
                .document(
                        vendorEmail
                ))
                .get()
                .addOnSuccessListener(
                        new DocumentSuccessListener(
                                vendorEmail,
                                raffleId
                        )
                );
                return;
            }

            case 1: {
                FirebaseFirestore firestore = (FirebaseFirestore) data;
                // In this mode the task result is the seller's document from Firestore.
                DocumentSnapshot document = (
                        DocumentSnapshot
                ) result;

                String password = (
                        String
                ) object;
                String username = (
                        String
                ) label;

                LoginActivityFirebase loginActivity = (
                        LoginActivityFirebase
                )
                                host;

                // A missing document and a wrong password both fall back to attemptVendorLogin
                // with the same username and password.
                if (document.exists()) {
                    Log.d(
                            "VENDOR_LOGIN",
                            "Vendor document found"
                    );

                    String firebasePassword = document.getString(
                            "password"
                    );

                    // A null stored password never matches. Otherwise PasswordHasher.matches
                    // decides from the stored value, the username and the password typed.
                    if (firebasePassword != null && PasswordHasher.matches(
                            firebasePassword, username, password
                    )) {
                        String vendorName = document.getString(
                                "name"
                        );
                        String ticketRange = document.getString(
                                "ticketRange"
                        );
                        Boolean isActive = document.getBoolean(
                                "isActive"
                        );
                        String raffleIdFromFirebase = document.getString(
                                "raffleId"
                        );
                        String raffleOwner = document.getString(
                                "raffleOwner"
                        );

                        // The session entries written just after this log come before the isActive
                        // check, so they are stored whether or not the seller is active.
                        Log.d(
                                "VENDOR_LOGIN",
                                "Password correct. Vendor: " + vendorName
                        );

                        (
                                loginActivity.getSharedPreferences(
                                        "vendor_session",
                                        Context.MODE_PRIVATE
                                )
                        )
                                .edit()
                                .putString(
                                        "vendor_username",
                                        username
                                )
                                .putLong(
                                        "login_timestamp",
                                        System.currentTimeMillis()
                                )
                                .apply();

                        // Only an explicit false blocks sign-in; a missing isActive field counts
                        // as active.
                        if (isActive != null && !isActive) {
                            loginActivity.setLoading(
                                    false
                            );
                            Toast.makeText(
                                    loginActivity,
                                    "Vendedor desactivado",
                                    Toast.LENGTH_SHORT
                            ).show();
                        } else {
                            Long raffleId = null;

                            try {
                                // A numeric raffleId leads to the local path below. Long.parseLong
                                // also throws NumberFormatException for null, so a missing id
                                // lands in the catch as well.
                                raffleId = (
                                        Long
                                ) Long.parseLong(
                                        raffleIdFromFirebase
                                );
                            } catch (NumberFormatException error) {
                                Log.d(
                                        "VENDOR_LOGIN",
                                        "RaffleId is not a number: " + raffleIdFromFirebase
                                );

                                // Long non-numeric ids are Firestore document ids
                                if (raffleIdFromFirebase != null && raffleIdFromFirebase.length() > 10) {
                                    // An id of 11 or more characters is fetched straight from
                                    // raffles, and RaffleFetchListener finishes sign-in. The
                                    // return skips everything below. Shorter non-numeric ids and
                                    // null go on to the lookup by owner.
                                    Log.d(
                                            "VENDOR_LOGIN",
                                            "Attempting to fetch raffle directly by Firebase ID: " + raffleIdFromFirebase
                                    );

                                    (
                                            (
                                                    (
                                                            firestore.collection(
                                                                    "raffles"
                                                            )
                                                    ).document(
                                                            raffleIdFromFirebase
                                                    )
                                            ).get()
                                    )
                                            .addOnSuccessListener(
                                                    (OnSuccessListener) (
                                                            new RaffleFetchListener(
                                                                    loginActivity,
                                                                    ticketRange,
                                                                    raffleOwner,
                                                                    username,
                                                                    password,
                                                                    vendorName,
                                                                    raffleIdFromFirebase
                                                            )
                                                    )
                                            )
                                            .addOnFailureListener(
                                                    (OnFailureListener) (
                                                            new LogFailureListener(
                                                                    4
                                                            )
                                                    )
                                            );
                                    return;
                                }
                            }

                            // With a numeric id the seller is stored locally under that id, and
                            // HomeActivity opens with the seller's details. Finishing the login
                            // activity takes it out of the back stack.
                            if (raffleId != null) {
                                loginActivity.database.addVendor(
                                        (String) username,
                                        (String) password,
                                        (String) vendorName,
                                        (Long) raffleId,
                                        (String) raffleOwner
                                );

                                // Loading is switched off before the screen change, on every path
                                // that ends sign-in.
                                loginActivity.setLoading(
                                        false
                                );
                                Intent intent = new Intent(
                                        loginActivity,
                                        HomeActivity.class
                                );
                                intent.putExtra(
                                        "USERNAME",
                                        username
                                );
                                intent.putExtra(
                                        "USER_TYPE",
                                        "VENDOR"
                                );
                                intent.putExtra(
                                        "VENDOR_NAME",
                                        vendorName
                                );
                                intent.putExtra(
                                        "VENDOR_RAFFLE_ID",
                                        (Long) raffleId
                                );
                                intent.putExtra(
                                        "VENDOR_OWNER",
                                        raffleOwner
                                );
                                intent.putExtra(
                                        "FIREBASE_RAFFLE_ID",
                                        raffleIdFromFirebase
                                );
                                intent.putExtra(
                                        "TICKET_RANGE",
                                        ticketRange
                                );

                                loginActivity.startActivity(
                                        intent
                                );
                                loginActivity.finish();
                            } else {
                                Log.d(
                                        "VENDOR_LOGIN",
                                        "Looking for raffle by owner: " + raffleOwner
                                );

                                // When the owner value contains @, only the part before the first
                                // @ is used as the local username. For example, an @ at index 5
                                // keeps the first five characters.
                                String ownerUsername = raffleOwner;
                                if (raffleOwner.contains(
                                        "@"
                                )) {
                                    ownerUsername = raffleOwner.substring(
                                            0,
                                            raffleOwner.indexOf(
                                                    "@"
                                            )
                                    );
                                    Log.d(
                                            "VENDOR_LOGIN",
                                            "Extracted username: " + ownerUsername
                                    );
                                }

                                // A null result is treated the same as an empty list and leads to
                                // the Firestore query.
                                List localRaffles = loginActivity.database.getUserRaffles(
                                        ownerUsername
                                );

                                if (localRaffles != null && !localRaffles.isEmpty()) {
                                    Long generalRaffleId = null;

                                    Iterator iterator = localRaffles.iterator();

                                    // Prefer the GENERAL raffle, otherwise the first one
                                    Raffle localRaffle;
                                    // For example, names "Rifa A" and "GENERAL 1" give the id of
                                    // the second raffle; null names are skipped.
                                    while (iterator.hasNext()) {
                                        localRaffle = (
                                                Raffle
                                        ) iterator.next();
                                        if (localRaffle.getRaffleName() != null && localRaffle.getRaffleName()
                                                .contains(
                                                        "GENERAL"
                                                )) {
                                            generalRaffleId = (
                                                    Long
                                            ) localRaffle.getId();
                                            break;
                                        }
                                    }

                                    // Reached when no raffle name contains GENERAL, including when
                                    // every name is null.
                                    if (generalRaffleId == null) {
                                        Raffle firstRaffle = (
                                                Raffle
                                        )
                                                localRaffles
                                                        .get(
                                                                0
                                                        );
                                        generalRaffleId = (
                                                Long
                                        ) firstRaffle.getId();
                                    }

                                    // The hand-off matches the numeric case, but VENDOR_RAFFLE_ID
                                    // carries the local raffle picked here, while
                                    // FIREBASE_RAFFLE_ID still carries the value from the seller
                                    // document.
                                    loginActivity.database.addVendor(
                                            (String) username,
                                            (String) password,
                                            (String) vendorName,
                                            (Long) generalRaffleId,
                                            (String) raffleOwner
                                    );

                                    loginActivity.setLoading(
                                            false
                                    );
                                    Intent intent = new Intent(
                                            loginActivity,
                                            HomeActivity.class
                                    );
                                    intent.putExtra(
                                            "USERNAME",
                                            username
                                    );
                                    intent.putExtra(
                                            "USER_TYPE",
                                            "VENDOR"
                                    );
                                    intent.putExtra(
                                            "VENDOR_NAME",
                                            vendorName
                                    );
                                    intent.putExtra(
                                            "VENDOR_RAFFLE_ID",
                                            (Long) generalRaffleId
                                    );
                                    intent.putExtra(
                                            "VENDOR_OWNER",
                                            raffleOwner
                                    );
                                    intent.putExtra(
                                            "FIREBASE_RAFFLE_ID",
                                            raffleIdFromFirebase
                                    );
                                    intent.putExtra(
                                            "TICKET_RANGE",
                                            ticketRange
                                    );

                                    loginActivity.startActivity(
                                            intent
                                    );
                                    loginActivity.finish();
                                    return;
                                } else {
                                    // With no local raffles, Firestore is queried for raffles
                                    // whose username equals the owner, limited to one result.
                                    // OwnerRaffleQueryListener continues sign-in, and
                                    // LoginFailureListener in mode 2 handles a failed query.
                                    Log.d(
                                            "VENDOR_LOGIN",
                                            "No local raffles found, trying to sync from Firebase"
                                    );
                                    Log.d(
                                            "VENDOR_LOGIN",
                                            "Searching raffles in Firebase with user=" + ownerUsername
                                    );

                                    (
                                            (
                                                    (
                                                            (
                                                                    firestore.collection(
                                                                            "raffles"
                                                                    )
                                                            ).whereEqualTo(
                                                                    "username",
                                                                    ownerUsername
                                                            )
                                                    ).limit(
                                                            1L
                                                    )
                                            ).get()
                                    )
                                            .addOnSuccessListener(
                                                    (OnSuccessListener) (
                                                            new OwnerRaffleQueryListener(
                                                                    loginActivity,
                                                                    ticketRange,
                                                                    ownerUsername,
                                                                    username,
                                                                    password,
                                                                    vendorName,
                                                                    firestore,
                                                                    raffleOwner
                                                            )
                                                    )
                                            )
                                            .addOnFailureListener(
                                                    (OnFailureListener) (
                                                            new LoginFailureListener(
                                                                    (
                                                                            LoginActivityFirebase
                                                                    )
                                                                            loginActivity,
                                                                    username,
                                                                    password,
                                                                    2
                                                            )
                                                    )
                                            );
                                }
                            }
                        }
                    } else {
                        Log.d(
                                "VENDOR_LOGIN",
                                "Password incorrect"
                        );
                        // Leaves the Firestore path for attemptVendorLogin with the same
                        // credentials.
                        loginActivity.attemptVendorLogin(
                                username,
                                password
                        );
                    }
                } else {
                    Log.d(
                            "VENDOR_LOGIN",
                            "Vendor document not found in Firebase"
                    );
                    loginActivity.attemptVendorLogin(
                            username,
                            password
                    );
                }
                return;
            }

            default: {
                // Here the task result is the reference to the newly added raffle document, and
                // its id is the Firestore id.
                com.belrivik.rifas.firebase.SimpleSyncService service = (com.belrivik.rifas.firebase.SimpleSyncService) object;

                String firebaseId = ((
                        (
                                com.google.firebase.firestore.DocumentReference
                        )
                                result
                )).getId();
                Log.d(
                        "SimpleSyncService",
                        "Raffle synced to Firestore with ID: " + firebaseId
                );

                // The owner comes from the raffle data map, not from the Raffle object, so that
                // map must carry a "username" entry.
                String userEmail = (
                        String
                ) (
                        (
                                HashMap
                        )
                                host
                ).get(
                        "username"
                );

                Raffle raffle = (
                        Raffle
                ) label;
                // Stores the Firestore id in raffle_ids under raffle_<owner>_<local id>; for
                // example, owner "u1" and id 7 give the key raffle_u1_7.
                long raffleId = raffle.getId();
                ((service.context).getSharedPreferences(
                        "raffle_ids",
                        Context.MODE_PRIVATE
                ))
                .edit()
                .putString(
                        "raffle_" + userEmail + "_" + raffleId,
                        firebaseId
                )
                .apply();

                ((com.belrivik.rifas.firebase.SyncCallback)
                        db)
                        .onSuccess(
                                firebaseId
                        );

                // The callback hears of the id before this thread starts. SyncTask in mode 0 runs
                // off the calling thread with the local id and the Firestore id.
                new Thread(
                        new com.belrivik.rifas.firebase.SyncTask(
                                0,
                                raffle.getId(),
                                service,
                                firebaseId
                        )
                ).start();
                return;
            }
        }
    }
}
