package com.belrivik.rifas;

import android.util.Log;
import android.view.View;

/**
 * Click hook: logs the id of the view that was tapped.
 */
public final class ViewClickLogger {

    public static void onViewClicked(View view) {
        // Logs the raw integer id, and the view must be non-null.
        Log.d("ViewHelper", "Clicked view id: " + view.getId());
    }
}
