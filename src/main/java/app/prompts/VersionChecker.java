/*
 * Compares the installed version code with thresholds from Firebase Remote Config and shows an
 * update dialog when the app is behind. The constructor applies fetch settings and defaults, and
 * CompletionListener kind 1 calls checkVersion once a config request completes. checkVersion picks
 * a critical or an optional dialog. The dialog is kept in updateDialog so a second one is not
 * stacked.
 */
package app.prompts;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.belrivik.rifas.HomeActivity;
import com.belrivik.rifas.R;
import com.belrivik.rifas.ActivityCancelListener;
import com.belrivik.rifas.DismissClickListener;

import java.util.Map;

public final class VersionChecker {

    public final FirebaseRemoteConfig remoteConfig;
    public final HomeActivity activity;
    /**
     * Holds the last dialog created, used only to skip showing a new one while it is still on
     * screen.
     */
    public AlertDialog updateDialog;

    public VersionChecker(HomeActivity activity) {
        this.activity = activity;
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // Remote Config serves cached values for up to an hour before another fetch goes to the
        // server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600) // 1 hora
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Defaults apply until fetched values are activated. With both version codes at 1, an
        // installed version of 1 or more gets no dialog.
        remoteConfig.setDefaultsAsync(Map.of(
                "min_version_code", 1L,
                "latest_version_code", 1L,
                "update_url", "https://play.google.com/store/apps/details?id=com.belrivik.rifas",
                "update_message", "Una nueva versión está disponible. Por favor actualiza la aplicación para continuar.",
                "force_update_enabled", true
        ));
    }

    public void checkVersion(HomeActivity activity) {

        final String TAG = "VersionChecker";

        // With this flag false, neither the critical nor the optional dialog can appear.
        if (!remoteConfig.getBoolean("force_update_enabled")) {
            return;
        }
        // If the package lookup fails, the version stays 1, which the default thresholds do not
        // exceed.
        int currentVersion = 1;
        try {
            // Reads the version from the activity given to the constructor, while the dialog below
            // uses the parameter.
            PackageInfo packageInfo = this.activity.getPackageManager()
                    .getPackageInfo(this.activity.getPackageName(), 0);
            currentVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to get version code", e);
        }

        long minVersion = remoteConfig.getLong("min_version_code");
        long latestVersion = remoteConfig.getLong("latest_version_code");

        Log.d(TAG, "Current version: " + currentVersion + ", Min version: " + minVersion);

        // Installed 5 with min 6 gives the critical dialog. Installed 5 with min 3 and latest 7
        // gives the optional one. Installed 7 or more with latest 7 gives none.
        if (currentVersion < minVersion) {
            showUpdateDialog(activity, true); // Versión crítica
        } else if (currentVersion < latestVersion) {
            showUpdateDialog(activity, false); // Versión opcional
        }
    }

    public final void showUpdateDialog(HomeActivity activity, boolean isCritical) {
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_update, null);

        TextView tvTitle = dialogView.findViewById(R.id.tv_update_title);
        TextView tvMessage = dialogView.findViewById(R.id.tv_update_message);
        Button btnUpdate = dialogView.findViewById(R.id.btn_update);
        Button btnLater = dialogView.findViewById(R.id.btn_later);

        // Configurar textos
        tvTitle.setText(isCritical ? "Actualización Requerida" : "Nueva Versión Disponible");

        String updateMessage = remoteConfig.getString("update_message");

        tvMessage.setText(updateMessage);

        btnUpdate.setOnClickListener(
                new UpdateClickListener(this, activity, isCritical));

        // A critical dialog has no Later button and cannot be cancelled with back or an outside
        // touch, so Update is the only button left.
        if (isCritical) {
            btnLater.setVisibility(View.GONE);
        } else {
            btnLater.setOnClickListener(
                    new DismissClickListener(this, 4));
        }

        builder.setView(dialogView);
        builder.setCancelable(!isCritical); // No se puede cancelar si es actualización crítica
        updateDialog = builder.create();
        updateDialog.setCanceledOnTouchOutside(!isCritical);

        if (isCritical) {
            updateDialog.setOnCancelListener(new ActivityCancelListener(activity, 1));
        }

        updateDialog.show();
    }

}
