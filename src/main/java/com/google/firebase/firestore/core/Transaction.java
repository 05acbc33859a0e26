package com.google.firebase.firestore.core;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.WriteBatch;

/**
 * Writes of one transaction, collected in a batch and committed together.
 */
public final class Transaction {
    public final WriteBatch batch;

    public Transaction(WriteBatch batch) {
        this.batch = batch;
    }

    /**
     * Sends every collected write in one commit and returns that commit's task.
     */
    public Task commit() {
        return batch.commit();
    }
}
