/*
 * Opens the update link from the update dialog's button, reading update_url from the checker's
 * Remote Config at click time. When finishAfter is set, which VersionChecker passes for critical
 * updates, the activity finishes after starting the view intent.
 */
package app.prompts;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belrivik.rifas.HomeActivity;

public final class UpdateClickListener implements View.OnClickListener {

    public final boolean finishAfter;
    public final HomeActivity activity;
    public final VersionChecker checker;

    public UpdateClickListener(VersionChecker checker, HomeActivity activity, boolean finishAfter) {
        this.checker = checker;
        this.activity = activity;
        this.finishAfter = finishAfter;
    }

    @Override
    public void onClick(View view) {
        String updateUrl = checker.remoteConfig.getString("update_url");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        activity.startActivity(intent);
        if (finishAfter) activity.finish();
    }
}
