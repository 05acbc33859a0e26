package com.google.firebase.firestore.core;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.prompts.CompletionListener;

/**
 * Finishes a transaction: once the user's work is done its writes are committed, and the result
 * of that work is handed out when the commit succeeds.
 */
public final class TransactionRunner {
    public final TaskCompletionSource taskSource = new TaskCompletionSource();

    /**
     * If the user's work failed, its exception ends the runner's task and nothing is committed.
     */
    public static void onUserTaskComplete(TransactionRunner runner, Transaction transaction, Task userTask) {
        if (!userTask.isSuccessful()) {
            runner.taskSource.setException(userTask.getException());
            return;
        }
        transaction.commit().addOnCompleteListener(new CompletionListener(2, runner, userTask));
    }

    /**
     * The user's result is handed out only after a successful commit; a failed commit reports the
     * commit's exception instead.
     */
    public static void onCommitComplete(TransactionRunner runner, Task userTask, Task commitTask) {
        if (commitTask.isSuccessful()) {
            runner.taskSource.setResult(userTask.getResult());
        } else {
            runner.taskSource.setException(commitTask.getException());
        }
    }
}
