// Stand-in for Firebase Cloud Firestore's DocumentReference (not served here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(firestore, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        DocumentSnapshot snapshot;
        synchronized (FirebaseFirestore.LOCK) {
            snapshot = new DocumentSnapshot(this, FirebaseFirestore.DOCS.get(path));
        }
        return FirebaseFirestore.done(snapshot, null);
    }

    public Task<Void> set(Object data) {
        return write(data, FirebaseFirestore.SET);
    }

    public Task<Void> set(Object data, SetOptions options) {
        return write(data, options.merging ? FirebaseFirestore.MERGE : FirebaseFirestore.SET);
    }

    /** Fails with NOT_FOUND when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        return write(data, FirebaseFirestore.UPDATE);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        // A trailing field without a value is dropped, whereas Firestore throws
        // IllegalArgumentException for an odd count; a FieldPath key fails the String cast.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        return write(data, FirebaseFirestore.UPDATE);
    }

    public Task<Void> delete() {
        return write(null, FirebaseFirestore.DELETE);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return FirebaseFirestore.watch(new FirebaseFirestore.Watch(this, null, listener));
    }

    private Task<Void> write(Object data, int kind) {
        return FirebaseFirestore.done(null, FirebaseFirestore.commit(Collections.singletonList(new FirebaseFirestore.Write(path, data, kind))));
    }
}
