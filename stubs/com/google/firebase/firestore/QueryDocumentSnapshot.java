// Stand-in for Firebase Cloud Firestore's QueryDocumentSnapshot (not served here): a document of a
// query result, which always exists, so getData is never null.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }
}
