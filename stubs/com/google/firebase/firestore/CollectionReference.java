// Stand-in for Firebase Cloud Firestore's CollectionReference (not served here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, new ArrayList<>(), -1);
    }

    public DocumentReference document(String id) {
        // A null id throws IllegalArgumentException here, whereas Firestore throws
        // NullPointerException.
        if (id == null || id.isEmpty()) throw new IllegalArgumentException("Invalid document id: " + id);
        return new DocumentReference(firestore, path + "/" + id);
    }

    /** Stores the data under a new 20-character id. */
    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document(FirebaseFirestore.newId());
        FirebaseFirestore.commit(Collections.singletonList(new FirebaseFirestore.Write(ref.path, data, FirebaseFirestore.SET)));
        return FirebaseFirestore.done(ref, null);
    }
}
