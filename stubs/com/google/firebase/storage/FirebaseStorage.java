// Stand-in for Firebase Cloud Storage (not served here): uploaded objects are kept as files in the
// app's temporary (cache) folder, by path, for the life of the process.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(path);
    }
}
