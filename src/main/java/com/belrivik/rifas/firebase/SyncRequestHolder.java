package com.belrivik.rifas.firebase;

/**
 * Carries the SimpleSyncService that serves web load requests (LoadRequestListener mode 0).
 */
public class SyncRequestHolder {
    public final SimpleSyncService service;

    /**
     * Stores the given service unchanged, and null is not rejected.
     */
    public SyncRequestHolder(SimpleSyncService service) {
        this.service = service;
    }
}
