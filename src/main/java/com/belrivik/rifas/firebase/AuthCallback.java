/*
 * Reports how an authentication step ended: success, or an error message string.
 */
package com.belrivik.rifas.firebase;

public interface AuthCallback {
    void onSuccess();
    void onError(String error);
}
