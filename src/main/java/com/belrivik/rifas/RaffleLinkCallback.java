/*
 * One callback serves three screens, chosen by mode: 0 is a CreateRaffleActivity syncing a
 * personal raffle, 1 is an OptimizedRaffleShareActivity creating a share link, and any other value
 * is a RaffleShareActivity doing the same. contextRef is cast to the class that matches mode, so a
 * mismatched pair throws ClassCastException at the first callback. For the share screens, results
 * are posted to the UI thread through runnables that read back this callback. For the create
 * screen, success and error both end on HomeActivity and differ only in the toast.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.belrivik.rifas.firebase.FirestoreSuccessCallback;
import com.belrivik.rifas.firebase.SyncCallback;

public final class RaffleLinkCallback implements SyncCallback, FirestoreSuccessCallback {
    public final int mode;
    public final androidx.appcompat.app.AppCompatActivity contextRef;

    public RaffleLinkCallback(androidx.appcompat.app.AppCompatActivity contextRef, int mode) {
        this.mode = mode;
        this.contextRef = contextRef;
    }

    @Override
    public final void onError(String errorMessage) {
        // The default branch is listed first but still only handles modes other than 0 and 1.
        switch (mode) {
            default: {//RaffleShareActivity.class
                Log.e("SHARE_ACTIVITY", "Error generating link: " + errorMessage);
                RaffleShareActivity shareActivity = (RaffleShareActivity) contextRef;
                shareActivity.runOnUiThread(new UiUpdateRunnable(this, errorMessage));
                break;
            }
            // A sync error does not keep the owner on the form: after the error toast the flow
            // goes home exactly as on success.
            case 0: {
                StringUtils.logError("Error al sincronizar rifa personal: ", errorMessage, "Firebase");
                Toast.makeText((CreateRaffleActivity) contextRef, ((CreateRaffleActivity) contextRef).getString(R.string.raffle_saved_sync_error), Toast.LENGTH_SHORT).show();
                ((CreateRaffleActivity) contextRef).hideLoading();
                Intent homeIntent = new Intent((CreateRaffleActivity) contextRef, HomeActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("USERNAME", ((CreateRaffleActivity) contextRef).username);
                homeIntent.putExtra("USER_TYPE", "OWNER");
                ((CreateRaffleActivity) contextRef).startActivity(homeIntent);
                ((CreateRaffleActivity) contextRef).finish();
                break;
            }
            // Hands the message to WinnerDisplayRunnable kind 1, whose default branch hides the
            // progress bar, shows the error and closes the share screen.
            case 1: {
                Log.e("SHARE_DEBUG", "Error creating link: " + errorMessage);
                ((OptimizedRaffleShareActivity) contextRef).runOnUiThread(new WinnerDisplayRunnable(1, this, errorMessage));
            }
        }
    }

    @Override
    public final void onSuccess(String firestoreDocumentId) {
        switch (mode) {
            default: {//RaffleShareActivity.class
                DebugLog.logConcat("Success! Firestore ID: ", firestoreDocumentId, "SHARE_ACTIVITY");
                RaffleShareActivity activity = (RaffleShareActivity) contextRef;
                // The link ends with the Firestore document ID, then showAll from the
                // SHOW_ALL_TICKETS extra (true when absent) and the current language; it is stored
                // on the activity before the UI runnable reads it.
                activity.shareLink = "https://raffle-share.example/raffle/" + firestoreDocumentId  + "?showAll=" + activity.getIntent().getBooleanExtra("SHOW_ALL_TICKETS", true) + "&lang=" + LocaleHelper.getLanguage(activity);
                activity.runOnUiThread(new ShareActivityRunnable(this, 0));
                break;
            }
            case 0: {
                DebugLog.logConcat("Rifa personal sincronizada con ID: ", firestoreDocumentId, "Firebase");
                CreateRaffleActivity createActivity = (CreateRaffleActivity) contextRef;
                Toast.makeText(createActivity, createActivity.getString(R.string.raffle_created_synced), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(createActivity, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("USERNAME", createActivity.username);
                intent.putExtra("USER_TYPE", "OWNER");
                createActivity.startActivity(intent);

                createActivity.finish();
                break;
            }
            case 1: {
                DebugLog.logConcat("Link created successfully with ID: ", firestoreDocumentId,"SHARE_DEBUG");
                OptimizedRaffleShareActivity activity = (OptimizedRaffleShareActivity) contextRef;
                // Unlike the default branch, this link carries only the language parameter.
                activity.shareLink = DebugLog.concat("https://raffle-share.example/raffle/", firestoreDocumentId, "?lang=", LocaleHelper.getLanguage(activity));
                activity.runOnUiThread(new ActivityRunnable(this, 1));
            }
        }
    }
}
