// Stand-in for Firebase Cloud Storage's UploadTask (not served here): only its TaskSnapshot result
// type is used; putStream hands back a plain Task of it.
package com.google.firebase.storage;

public class UploadTask {

    private UploadTask() {
    }

    /** The result of a finished upload. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
