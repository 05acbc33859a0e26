package app.prompts;

import playservice.PendingSourceListener;
import playservice.ResourceCloser;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.belrivik.rifas.VendorManagementActivity;
import com.belrivik.rifas.VendorListAdapter;
import com.belrivik.rifas.ChoiceOrCopyClickListener;

import java.util.HashMap;
import java.util.Locale;

import alert.DialogParams;
import dialogbuilder.AlertDialogBuilder;
import errors.ReviewErrorCodes;
import logging.PlayLogger;
import review.ReviewClient;
import review.ReviewRequestException;
import review.ReviewRunnable;
import util.DebugLog;

/**
 * kind 0 handles rating submission with first, second and third as manager, dialog and activity;
 * other kinds show vendor credentials with first, second and third as adapter, user name and
 * vendor name.
 */
public final class ActionClickListener implements View.OnClickListener {
    
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ActionClickListener(Object obj1, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj1;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {

            case 0:
                RatingManager manager = (RatingManager) this.first;
                    AlertDialog dialog = (AlertDialog) this.second;
                    Activity activity = (Activity) this.third;
                

                dialog.dismiss();
                // Four or five stars start the in-app review; lower ratings go straight to the
                // store page.
                if (manager.selectedStars >= 4) {

                    ReviewClient reviewManager = (ReviewClient) manager.flow.owner;

                    PlayLogger logger = ReviewClient.LOGGER;
                    logger.info("requestInAppReview (%s)", new Object[]{reviewManager.packageName});
                    Task reviewTask;
                    // A null connection means the Play Store service is unavailable, so the task
                    // fails at once with error code -1.
                    if (reviewManager.connection == null) {
                        Object[] noArgs = new Object[0];
                        if (Log.isLoggable("PlayCore", 6)) {
                            Log.e("PlayCore", PlayLogger.format(logger.prefix, "Play Store app is either not installed or not the official version", noArgs));
                        }
                        Locale locale = Locale.getDefault();
                        HashMap messages = ReviewErrorCodes.MESSAGES;
                        // When no message is registered for -1 the text after the code is empty.
                        String str = !messages.containsKey(-1) ? ""
                                : DebugLog.concat((String) messages.get(-1), " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#", (String) ReviewErrorCodes.ANCHORS.get(-1), ")");
                        String format = String.format(locale, "Review Error(%d): %s", -1, str);
                        reviewTask = Tasks.forException(new ReviewRequestException(new Status(-1, format)));

                    } else {
                        TaskCompletionSource source = new TaskCompletionSource();
                        ResourceCloser closer = reviewManager.connection;
                        ReviewRunnable wrapper = new ReviewRunnable(reviewManager, source, source, 0);
                        // The source is tracked under the lock so the closer can settle it; the
                        // listener removes it once the task completes.
                        synchronized (closer.lock) {
                            closer.pendingSources.add(source);
                            source.getTask().addOnCompleteListener(new PendingSourceListener(closer, source, 0));
                        }
                        synchronized (closer.lock) {
                            // Only a count above zero is logged; the first request still posts the
                            // runnable below like later ones.
                            if (closer.requestCount.getAndIncrement() > 0) {
                                PlayLogger closerLogger = closer.logger;
                                Object[] noArgs = new Object[0];
                                if (Log.isLoggable("PlayCore", 3)) {
                                    Log.d("PlayCore", PlayLogger.format(closerLogger.prefix, "Already connected to the service.", noArgs));
                                }
                            }
                        }
                        ReviewRunnable listener = new ReviewRunnable(closer, source, wrapper, 1);
                        closer.getHandler().post(listener);
                        reviewTask = source.getTask();
                    }

                    // Runs on success or failure; failure falls back to the store page.
                    reviewTask.addOnCompleteListener(new CompletionListener(0, manager, activity));

                } else {
                    RatingManager.openStorePage(activity);
                }
                // Written for every submission whatever the star count or review outcome.
                manager.prefs.edit().putBoolean("has_rated", true).apply();

            break;

            default:
                VendorListAdapter adapter = (VendorListAdapter) this.first;
                int i = VendorManagementActivity.DEFAULT_VALUE;
                VendorManagementActivity vendorActivity = adapter.activity;

                StringBuilder sb = new StringBuilder("Vendedor: ").append((String) this.third)
                        .append("\nUsuario: ");
                String user = (String) this.second;
                // The password is never shown; the message only says it must be reset.
                String message = DebugLog.appendAndBuild(sb, user, "\n\nPara obtener la contraseña actual, debe restablecerla.");

                AlertDialogBuilder builder = new AlertDialogBuilder(vendorActivity);
                DialogParams params = (DialogParams) builder.params;
                params.title = "Credenciales del Vendedor";
                params.message = message;
                builder.setPrimaryButton("Copiar Usuario", new ChoiceOrCopyClickListener(vendorActivity, user, 2));
                params.secondaryButtonText = "Cerrar";
                // A null listener means Cerrar just closes the dialog.
                params.secondaryButtonListener = null;
                builder.show();

            break;
        }
    }
}
