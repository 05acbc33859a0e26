package ui;

import android.util.Log;
import android.view.View;

/**
 * Click hook: records which view was tapped.
 */
public final class ViewHelper {

    public static void onViewClicked(View view) {
        Log.d("ViewHelper", "Clicked view id: " + view.getId());
    }
}
