// Stand-in for Firebase Cloud Firestore's WriteBatch (not served here): writes applied together on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch() {
    }

    public WriteBatch set(DocumentReference ref, Object data, SetOptions options) {
        writes.add(new FirebaseFirestore.Write(ref.path, data, options.merging ? FirebaseFirestore.MERGE : FirebaseFirestore.SET));
        return this;
    }

    /**
     * A batch can be committed again here; Firestore throws once committed.
     */
    public Task<Void> commit() {
        return FirebaseFirestore.done(null, FirebaseFirestore.commit(new ArrayList<>(writes)));
    }
}
