// Stand-in for Firebase Cloud Firestore's Query (not served here): answered from the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore firestore;
    final String path;
    final List<Object[]> filters;
    final long limit;

    Query(FirebaseFirestore firestore, String path, List<Object[]> filters, long limit) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, FirebaseFirestore.copy(value)});
        return new Query(firestore, path, more, limit);
    }

    public Query limit(long limit) {
        // No check is made here, while Firestore throws for a limit that is not positive.
        return new Query(firestore, path, filters, limit);
    }

    public Task<QuerySnapshot> get() {
        QuerySnapshot snapshot;
        synchronized (FirebaseFirestore.LOCK) {
            Map<String, Map<String, Object>> results = run();
            List<DocumentChange> changes = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : results.entrySet()) {
                changes.add(new DocumentChange(DocumentChange.Type.ADDED, snapshotOf(e.getKey(), e.getValue())));
            }
            snapshot = snapshot(results, changes);
        }
        return FirebaseFirestore.done(snapshot, null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return FirebaseFirestore.watch(new FirebaseFirestore.Watch(null, this, listener));
    }

    /** Called under LOCK: the matching direct children of this collection, in id order (id -> fields). */
    Map<String, Map<String, Object>> run() {
        Map<String, Map<String, Object>> results = new LinkedHashMap<>();
        String prefix = path + "/";
        for (Map.Entry<String, Map<String, Object>> e : FirebaseFirestore.DOCS.subMap(prefix, prefix + '\uffff').entrySet()) {
            String id = e.getKey().substring(prefix.length());
            if (id.contains("/") || !matches(e.getValue())) continue;
            if (limit >= 0 && results.size() >= limit) break;
            results.put(id, e.getValue());
        }
        return results;
    }

    private boolean matches(Map<String, Object> doc) {
        for (Object[] filter : filters) {
            // Values compare with equals here, so a stored 1 does not match a filter of 1.0, while
            // Firestore matches numbers by value.
            if (!doc.containsKey(filter[0]) || !Objects.equals(doc.get(filter[0]), filter[1])) return false;
        }
        return true;
    }

    QueryDocumentSnapshot snapshotOf(String id, Map<String, Object> data) {
        return new QueryDocumentSnapshot(new DocumentReference(firestore, path + "/" + id), data);
    }

    QuerySnapshot snapshot(Map<String, Map<String, Object>> results, List<DocumentChange> changes) {
        List<QueryDocumentSnapshot> docs = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : results.entrySet()) docs.add(snapshotOf(e.getKey(), e.getValue()));
        return new QuerySnapshot(docs, changes);
    }
}
