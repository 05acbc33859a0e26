/*
 * Logs a debug line once the mobile ads SDK reports that initialization is complete; the status is
 * not inspected, so the message is logged whatever each adapter reported.
 */
package com.belrivik.rifas;

import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class AdMobInitListener implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        Log.d("BelrivikApp", "AdMob SDK initialized successfully");
    }
}
