/*
 * Handles a dialog button for notification permission through the NotificationPermissionHelper it
 * holds. Kind 0 always asks for the permission through the helper. Other kinds ask only on Android
 * 13 (TIRAMISU) and above. On older systems they open this app's system details settings screen,
 * started from the helper's owner rather than the stored activity.
 */
package app.prompts;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.belrivik.rifas.HomeActivity;
import com.belrivik.rifas.NotificationPermissionHelper;

public final class SettingsClickListener implements DialogInterface.OnClickListener {

    public final HomeActivity activity;
    public final NotificationPermissionHelper helper;
    public final int kind;

    public SettingsClickListener(NotificationPermissionHelper helper, HomeActivity activity, int kind) {
        this.kind = kind;
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                this.helper.requestNotificationPermission(this.activity);
                break;
            default:
                // The runtime notification permission exists from API 33 onward, so older versions
                // go to the settings screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    this.helper.requestNotificationPermission(this.activity);
                } else {
                    // Older versions: open the app's system settings page instead
                    // The cast assumes the helper's owner is a HomeActivity; another owner type
                    // throws ClassCastException.
                    HomeActivity context = (HomeActivity) this.helper.owner;

                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    // The package: URI names which app's details page the settings action opens.
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);

                    context.startActivity(intent);
                }
        }
    }
}
