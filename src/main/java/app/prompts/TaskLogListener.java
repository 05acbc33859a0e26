/*
 * Logs the outcome of a Play services task by kind. Kind 0 reports an FCM token request: it warns
 * with the exception on failure and passes the String result to DebugUtils.debug on success. Any
 * other kind, as used after launchReviewFlow, only notes that the review flow completed.
 */
package app.prompts;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.belrivik.rifas.DebugUtils;

public final class TaskLogListener implements OnCompleteListener {
    public final int kind;

    public TaskLogListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.kind) {
            case 0:
                if (!task.isSuccessful()) {
                    Log.w("NotificationPermHelper", "Error al obtener token FCM", task.getException());
                    break;
                } else {
                    DebugUtils.debug("Token FCM obtenido: ", (String) task.getResult(), "NotificationPermHelper");
                    break;
                }
            default:
                Log.d("RatingManager", "Review flow completed");
                break;
        }
    }
}
