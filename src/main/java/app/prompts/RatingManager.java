/*
 * Decides when to ask for a rating and shows the star dialog, keeping its state in the RatingPrefs
 * shared preferences. Construction records the first launch time and bumps a launch counter.
 * isPromptDue reads first_launch, last_prompt_time and has_rated, and showRatingDialog stamps
 * last_prompt_time. The star and submit listeners it installs write selectedStars and has_rated
 * back through this object, and openStorePage is the shared fallback when the in-app review is not
 * taken or fails.
 */
package app.prompts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.belrivik.rifas.HomeActivity;
import com.belrivik.rifas.R;
import com.belrivik.rifas.DismissClickListener;

import java.util.concurrent.TimeUnit;

public final class RatingManager {

    /**
     * Seven days, 604,800,000 ms, applied both after the first launch and between prompts.
     */
    public static final long PROMPT_INTERVAL_MS = TimeUnit.DAYS.toMillis(7);
    public final ReviewManager flow;
    public final SharedPreferences prefs;

    /**
     * Set by RatingStarListener to a value from 1 to 5 and read by the submit button; it stays 0
     * until a star is tapped.
     */
    public int selectedStars = 0;

    public RatingManager(HomeActivity activity) {
        prefs = activity.getSharedPreferences("RatingPrefs", Context.MODE_PRIVATE);        
        Context context = activity.getApplicationContext();
        if (context == null) {
             context = activity;
        }

        this.flow = ReviewManagerFactory.create(context);
        // Only written while unset, so the stored value stays the time of the earliest
        // construction.
        if (prefs.getLong("first_launch", 0) == 0) {
            prefs.edit().putLong("first_launch", System.currentTimeMillis()).apply();
        }
        long count = prefs.getLong("launch_count", 0) + 1;
        prefs.edit().putLong("launch_count", count).apply();
    }   
    
    /** Due until the user rates, once the interval has passed since the first launch and the last prompt. */
    public final boolean isPromptDue() {
        long now = System.currentTimeMillis();
        // A missing first_launch defaults to now, giving a difference of 0, so the prompt is never
        // due. A missing last_prompt_time defaults to 0 and always passes. For example, a first
        // launch eight days ago with no prompt yet makes the prompt due.
        return !prefs.getBoolean("has_rated", false)
                && now - prefs.getLong("first_launch", now) >= PROMPT_INTERVAL_MS
                && now - prefs.getLong("last_prompt_time", 0) >= PROMPT_INTERVAL_MS;
    }

    public static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        try {
            // The market scheme opens the store app. If no activity handles it, the catch retries
            // with the web URL. NEW_TASK lets a non-Activity context start it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public final void showRatingDialog(Activity activity) {

        // Stamped before the dialog shows, so dismissing with Later still restarts the seven-day
        // wait.
        prefs.edit().putLong("last_prompt_time", System.currentTimeMillis()).apply();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rating, null);
        builder.setView(view);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView[] stars = new ImageView[5];
        stars[0] = view.findViewById(R.id.star1);
        stars[1] = view.findViewById(R.id.star2);
        stars[2] = view.findViewById(R.id.star3);
        stars[3] = view.findViewById(R.id.star4);
        stars[4] = view.findViewById(R.id.star5);
        Button buttonSubmit = view.findViewById(R.id.btn_submit_rating);
        Button buttonLater = view.findViewById(R.id.btnLater);

        for (int i = 0; i < stars.length; i++) {
            // Index 0 is one star, so star i reports i + 1.
            final int starValue = i + 1;
            stars[i].setOnClickListener( new RatingStarListener(this, starValue, stars, buttonSubmit));            
        }
        buttonSubmit.setOnClickListener(
                new ActionClickListener(this, dialog, activity, 0));
        buttonLater.setOnClickListener(
                new DismissClickListener(dialog, 3));
        dialog.show();
    }

}
