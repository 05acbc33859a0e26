/*
 * Receives an upload's download URL, or null when sign-in or upload fails.
 */
package com.belrivik.rifas.firebase;

public interface UploadCallback {
    void onResult(String downloadUrl);
}
