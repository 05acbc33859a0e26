/*
 * Receives the completion of Play services tasks and routes it by kind, casting the two
 * constructor objects to what that kind expects. Kind 0 continues the rating flow begun by
 * ActionClickListener, and kind 1 runs the version check after a Remote Config request. Any kind
 * from 2 up hands the finished task to TransactionRunner's static callbacks.
 */
package app.prompts;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.firestore.core.Transaction;
import com.google.firebase.firestore.core.TransactionRunner;
import com.belrivik.rifas.HomeActivity;

public final class CompletionListener implements OnCompleteListener  {

    public final int kind;
    public final Object first;
    public final Object second;

    public CompletionListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;        
    }

    @Override
    public void onComplete(Task task) {

        switch (this.kind) {            

            case 0:
                RatingManager manager = (RatingManager) this.first;
                Activity activity = (Activity) this.second;

                // On success the task result is the ReviewInfo that launchReviewFlow needs. On
                // failure the store page is the fallback, so the user still gets somewhere to
                // rate.
                if (task.isSuccessful()) {

                    ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
                    // The Play library shows the review card, or completes at once when the flow
                    // is to be skipped, so the logging listener still runs.
                    Task createReviewTask = manager.flow.launchReviewFlow(activity, reviewInfo);
                    createReviewTask.addOnCompleteListener(new TaskLogListener(1));

                } else {
                    Log.e("RatingManager", "Error requesting review flow", task.getException());
                    RatingManager.openStorePage(activity);
                }                
                break;

            case 1:
                VersionChecker checker = (VersionChecker) this.first;
                HomeActivity homeActivity = (HomeActivity) this.second;

                // checkVersion runs on both branches, so a failed request still compares against
                // the values remoteConfig already holds, such as its defaults.
                if (task.isSuccessful()) {
                    Log.d("VersionChecker", "Remote config fetched successfully");
                    checker.checkVersion(homeActivity);
                } else {
                    Log.e("VersionChecker", "Failed to fetch remote config", task.getException());
                    checker.checkVersion(homeActivity);
                }
                break;

            case 2:
                // Kind 2 carries the runner and a second task, and passes both on together with
                // the task that just finished.
                TransactionRunner runner = (TransactionRunner) this.first;
                Task transactionTask = (Task) this.second;
                TransactionRunner.onCommitComplete(runner, transactionTask, task);
                break;

            default:
                // Any other kind carries a Transaction instead of a task.
                TransactionRunner transactionRunner = (TransactionRunner) this.first;
                Transaction transaction = (Transaction) this.second;
                TransactionRunner.onUserTaskComplete(transactionRunner, transaction, task);
                break;
        }
    }
}
