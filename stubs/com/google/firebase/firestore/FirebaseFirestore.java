// Stand-in for Firebase Cloud Firestore (not served here): an in-memory document store shared by
// the whole process. Writes apply at once under one lock; task results and snapshot events are
// delivered on the main thread, as the app's listeners expect.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    static final Object LOCK = new Object();
    // Full document path ("raffles/id/tickets/7") -> its fields. Stored maps are never changed
    // in place: every write stores a new map, and readers get deep copies.
    static final TreeMap<String, Map<String, Object>> DOCS = new TreeMap<>();
    static final List<Watch> WATCHES = new ArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    static final int SET = 0, MERGE = 1, UPDATE = 2, DELETE = 3;

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    /** Drops the local cache; this store has no cache apart from the data itself, so it keeps it. */
    public Task<Void> clearPersistence() {
        // Always succeeds here; the library fails the task while the instance is in use.
        return done(null, null);
    }

    static String newId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return id.toString();
    }

    /** A task that completes on the main thread with the result or the error. */
    static <T> Task<T> done(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) source.setException(error);
            else source.setResult(result);
        });
        return source.getTask();
    }

    /** Deep copy with the stored number types: Integer/Short/Byte become Long, Float becomes Double. */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof java.util.Date) return new com.google.firebase.Timestamp((java.util.Date) value);
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            // Keys become strings here; the library rejects non-string map keys.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put(String.valueOf(e.getKey()), copy(e.getValue()));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<Object>) value) list.add(copy(o));
            return list;
        }
        // Other objects are kept as they are; the library maps plain Java objects to their fields
        // and rejects types it cannot map.
        return value;
    }

    /** One write of a set, merge, update or delete. */
    static final class Write {
        final String path;
        final Map<String, Object> data;
        final int kind;

        @SuppressWarnings("unchecked")
        Write(String path, Object data, int kind) {
            this.path = path;
            this.data = data == null ? new HashMap<>() : (Map<String, Object>) copy(data);
            this.kind = kind;
        }
    }

    /** Applies the writes all together, or none when an update finds no document. */
    static FirebaseFirestoreException commit(List<Write> writes) {
        synchronized (LOCK) {
            for (Write w : writes) {
                if (w.kind == UPDATE && !DOCS.containsKey(w.path)) {
                    return new FirebaseFirestoreException("NOT_FOUND: No document to update: " + w.path);
                }
            }
            for (Write w : writes) {
                Map<String, Object> old = DOCS.get(w.path);
                if (w.kind == DELETE) {
                    DOCS.remove(w.path);
                } else {
                    DOCS.put(w.path, apply(w.kind == SET || old == null ? new HashMap<>() : old, w.data, w.kind == MERGE));
                }
            }
            for (Watch watch : WATCHES) watch.refresh();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> apply(Map<String, Object> old, Map<String, Object> data, boolean deep) {
        Map<String, Object> doc = new HashMap<>(old);
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object value = e.getValue();
            Object current = doc.get(e.getKey());
            // Only top-level FieldValues, and nested ones a merge reaches, are worked out; the
            // library resolves them at any depth in a map.
            if (value instanceof FieldValue) value = ((FieldValue) value).apply(current);
            else if (deep && value instanceof Map && current instanceof Map) {
                value = apply((Map<String, Object>) current, (Map<String, Object>) value, true);
            }
            doc.put(e.getKey(), value);
        }
        return doc;
    }

    static ListenerRegistration watch(Watch watch) {
        synchronized (LOCK) {
            WATCHES.add(watch);
            watch.refresh();
        }
        return watch;
    }

    /** A snapshot listener on one document (doc) or on a query. */
    static final class Watch implements ListenerRegistration {
        final DocumentReference doc;
        final Query query;
        final EventListener<Object> listener;
        volatile boolean active = true;
        boolean first = true;
        Map<String, Object> lastDoc;
        Map<String, Map<String, Object>> lastResults = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        Watch(DocumentReference doc, Query query, EventListener<?> listener) {
            this.doc = doc;
            this.query = query;
            this.listener = (EventListener<Object>) listener;
        }

        /** Called under LOCK: works out what changed since the last event and posts a new one. */
        void refresh() {
            Object event;
            if (doc != null) {
                Map<String, Object> now = DOCS.get(doc.path);
                if (!first && Objects.equals(now, lastDoc)) return;
                lastDoc = now;
                event = new DocumentSnapshot(doc, now);
            } else {
                Map<String, Map<String, Object>> now = query.run();
                List<DocumentChange> changes = new ArrayList<>();
                for (Map.Entry<String, Map<String, Object>> e : lastResults.entrySet()) {
                    if (!now.containsKey(e.getKey())) {
                        changes.add(new DocumentChange(DocumentChange.Type.REMOVED, query.snapshotOf(e.getKey(), e.getValue())));
                    }
                }
                for (Map.Entry<String, Map<String, Object>> e : now.entrySet()) {
                    Map<String, Object> before = lastResults.get(e.getKey());
                    if (before == null) {
                        changes.add(new DocumentChange(DocumentChange.Type.ADDED, query.snapshotOf(e.getKey(), e.getValue())));
                    } else if (!before.equals(e.getValue())) {
                        changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, query.snapshotOf(e.getKey(), e.getValue())));
                    }
                }
                if (!first && changes.isEmpty()) return;
                lastResults = now;
                event = query.snapshot(now, changes);
            }
            first = false;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (active) listener.onEvent(event, null);
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (LOCK) {
                WATCHES.remove(this);
            }
        }
    }
}
