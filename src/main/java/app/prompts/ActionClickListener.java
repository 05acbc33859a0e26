/*
 * Handles view clicks for two dialogs, choosing the action by kind and casting the three untyped
 * constructor arguments to what that kind expects. Kind 0 is the submit button of the rating
 * dialog built by RatingManager.showRatingDialog. It closes the dialog, then either starts the
 * in-app review, whose result goes to CompletionListener kind 0, or opens the store page. Any
 * other kind expects a VendorListAdapter, a user name and a vendor name, and shows an alert with
 * those credentials.
 */
package app.prompts;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.belrivik.rifas.VendorManagementActivity;
import com.belrivik.rifas.VendorListAdapter;
import com.belrivik.rifas.ChoiceOrCopyClickListener;
import com.belrivik.rifas.DebugUtils;

public final class ActionClickListener implements View.OnClickListener {
    
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ActionClickListener(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void onClick(View v) {
        switch (this.kind) {

            case 0:
                RatingManager manager = (RatingManager) this.first;
                    AlertDialog dialog = (AlertDialog) this.second;
                    Activity activity = (Activity) this.third;
                

                dialog.dismiss();
                // Four or five stars start the review flow. One to three stars, or 0 when no star
                // was tapped, open the store page instead.
                if (manager.selectedStars >= 4) {

                    manager.flow.requestReviewFlow().addOnCompleteListener(new CompletionListener(0, manager, activity));

                } else {
                    RatingManager.openStorePage(activity);
                }
                // Marked as rated on either branch, which makes isPromptDue false from then on.
                manager.prefs.edit().putBoolean("has_rated", true).apply();

            break;

            default:
                VendorListAdapter adapter = (VendorListAdapter) this.first;
                VendorManagementActivity vendorActivity = adapter.activity;

                StringBuilder sb = new StringBuilder("Vendedor: ").append((String) this.third)
                        .append("\nUsuario: ");
                String user = (String) this.second;
                String message = DebugUtils.appendAndBuild(sb, user, "\n\nPara obtener la contraseña actual, debe restablecerla.");

                AlertDialog.Builder builder = new AlertDialog.Builder(vendorActivity);
                builder.setTitle("Credenciales del Vendedor");
                builder.setMessage(message);
                builder.setPositiveButton("Copiar Usuario", new ChoiceOrCopyClickListener(vendorActivity, user, 2));
                builder.setNegativeButton("Cerrar", null);
                builder.show();

            break;
        }
    }
}
