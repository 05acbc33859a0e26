package com.belrivik.rifas.firebase;

/**
 * Receives the Firestore raffle document id once a share link can be built, or an error message.
 */
public interface FirestoreSuccessCallback {
    void onSuccess(String docId);

    /**
     * Receives e.getMessage() from CallbackFailureListener kind 4, so error can be null.
     */
    void onError(String error);
}
