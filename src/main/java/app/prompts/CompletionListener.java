package app.prompts;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.firebase.firestore.core.Transaction;
import com.google.firebase.firestore.core.TransactionRunner;
import com.belrivik.rifas.HomeActivity;

import review.ReviewResult;
import review.ReviewResultData;
import review.ReviewResultReceiver;
import support.FeatureHelper;

/**
 * kind picks the role: 0 review-info result, 1 remote config fetch, 2 and above hand results to
 * TransactionRunner.
 */
public final class CompletionListener implements OnCompleteListener  {

    public final int kind;
    public final Object first;
    public final Object second;

    public CompletionListener(int i, Object obj1, Object obj2) {
        this.kind = i;
        this.first = obj1;
        this.second = obj2;        
    }

    @Override
    public void onComplete(Task task) {

        switch (this.kind) {            

            case 0:
                RatingManager manager = (RatingManager) this.first;
                Activity activity = (Activity) this.second;

                if (task.isSuccessful()) {

                    ReviewResult reviewInfo = (ReviewResult) task.getResult();
                    FeatureHelper helper = manager.flow;
                    Task createReviewTask;
                    // When the flow is to be skipped a finished task stands in, so the logging
                    // listener still runs.
                    if (((ReviewResultData) reviewInfo).skipFlow) {
                        createReviewTask = Tasks.forResult(null);
                    } else {
                        Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                        intent.putExtra("confirmation_intent", ((ReviewResultData) reviewInfo).confirmationIntent);
                        // Passes the current UI visibility flags so the wrapper activity can match
                        // the caller's window.
                        intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
                        // The receiver completes the source when the review dialog reports back.
                        intent.putExtra("result_receiver", new ReviewResultReceiver((Handler) helper.handler, taskCompletionSource));
                        activity.startActivity(intent);
                        createReviewTask = taskCompletionSource.getTask();
                    }
                    createReviewTask.addOnCompleteListener(new TaskLogListener(1));

                } else {
                    Log.e("RatingManager", "Error requesting review flow", task.getException());
                    // A failed review request still leads the user to the store page.
                    RatingManager.openStorePage(activity);
                }                
                break;

            case 1:
                VersionChecker checker = (VersionChecker) this.first;
                HomeActivity ac = (HomeActivity) this.second;

                if (task.isSuccessful()) {
                    Log.d("VersionChecker", "Remote config fetched successfully");
                    // Checks the version either way; after a failed fetch the last active or
                    // default values are used.
                    checker.checkVersion(ac);
                } else {
                    Log.e("VersionChecker", "Failed to fetch remote config", task.getException());
                    checker.checkVersion(ac);
                }
                break;

            case 2:
                TransactionRunner runner = (TransactionRunner) this.first;
                Task transactionTask = (Task) this.second;
                TransactionRunner.c(runner, transactionTask, task);
                break;

            default:
                TransactionRunner transactionRunner = (TransactionRunner) this.first;
                Transaction transaction = (Transaction) this.second;
                TransactionRunner.a(transactionRunner, transaction, task);
                break;
        }
    }
}
