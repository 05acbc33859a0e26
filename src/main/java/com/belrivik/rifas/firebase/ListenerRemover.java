/*
 * Detaches one Firestore snapshot listener; VendorSyncManager applies it to every stored
 * registration when it stops listening.
 */
package com.belrivik.rifas.firebase;

import com.google.firebase.firestore.ListenerRegistration;

import java.util.function.Consumer;

public final class ListenerRemover implements Consumer {
    @Override
    public final void accept(Object value) {
        ((ListenerRegistration) value).remove();
    }
}
