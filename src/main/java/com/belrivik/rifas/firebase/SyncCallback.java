package com.belrivik.rifas.firebase;

/**
 * Callback interface for sync operations
 */
public interface SyncCallback {
    /**
     * Receives the id of the document the operation wrote or touched.
     */
    void onSuccess(String documentId);
    /**
     * Receives a readable message rather than an exception.
     */
    void onError(String error);
}
