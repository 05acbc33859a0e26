/*
 * Turns a click on one home menu entry into an action, picked by the entry index fixed at
 * construction, and reads session data such as username, user type and vendor raffle fields from
 * the shared HomeActivity. Entries 0 to 3 start other screens and pass that session data as Intent
 * extras. Entry 4 opens a language picker whose rows get their own listeners, and entry 5 hands
 * off to the activity's logout helper. Every other index runs a full sign-out: it tears down the
 * FirebaseManager singleton's services, wipes two preference files and restarts at the login
 * screen in a fresh task.
 */
package com.belrivik.rifas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.belrivik.rifas.firebase.FirebaseManager;

/**
 * One listener per home menu entry. entry is the menu position that picks the action; any value
 * above 5 falls through to the final logout branch.
 */
public final class HomeMenuClickListener implements View.OnClickListener {
    /**
     * Checked only in onClick and fixed per instance, so each menu item needs its own listener.
     */
    public final int entry;
    /**
     * Fields are read from the activity at click time, so session values set after construction
     * are still seen.
     */
    public final HomeActivity activity;

    public HomeMenuClickListener(HomeActivity homeActivity, int entry) {
        this.entry = entry;
        this.activity = homeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.entry) {
            case 0: {
                HomeActivity homeActivity = this.activity;
                Intent intent = new Intent(homeActivity, CreateRaffleActivity.class);
                intent.putExtra("USERNAME", homeActivity.username);
                homeActivity.startActivity(intent);
                return;
            }
            case 1: {
                HomeActivity homeActivity = this.activity;
                // Vendors go straight to the ticket grid of their one assigned raffle. Every other
                // user type gets the raffle list at the end of this case, including a null type,
                // because equals is called on the literal.
                if ("VENDOR".equals(homeActivity.userType)) {
                    long raffleId = homeActivity.vendorRaffleId;
                    // -1 means no raffle id was stored for this vendor session, so no lookup is
                    // attempted.
                    if (raffleId == -1) {
                        Toast.makeText(homeActivity, "Error: No se encontró la rifa asignada. Por favor cierre sesión y vuelva a ingresar.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A new DatabaseHelper reads the local record on each click. A null result
                    // means the raffle isn't on this device, which is handled after this block.
                    Raffle raffle = new DatabaseHelper(homeActivity).getRaffleById(raffleId);
                    if (raffle != null) {
                        // A record without a name is treated as incomplete and is not opened, so
                        // the grid never receives a null or empty RAFFLE_NAME.
                        if (raffle.getRaffleName() == null || raffle.getRaffleName().isEmpty()) {
                            Toast.makeText(homeActivity, "Error: La rifa no tiene datos completos. Por favor contacte al administrador.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Raffle details come from the local record, while vendor name, ticket
                        // range and Firebase raffle id come from the activity's session fields.
                        Intent intent = new Intent(homeActivity, TicketGridActivity.class);
                        intent.putExtra("RAFFLE_ID", raffle.getId());
                        intent.putExtra("TICKET_COUNT", raffle.getTicketCount());
                        intent.putExtra("RAFFLE_NAME", raffle.getRaffleName());
                        intent.putExtra("ORGANIZER", raffle.getOrganizer());
                        intent.putExtra("PRICE", raffle.getPrice());
                        intent.putExtra("DATE", raffle.getDate());
                        intent.putExtra("LOTTERY", raffle.getLottery());
                        intent.putExtra("USERNAME", homeActivity.username);
                        intent.putExtra("USER_TYPE", homeActivity.userType);
                        intent.putExtra("VENDOR_NAME", homeActivity.vendorName);
                        intent.putExtra("TICKET_RANGE", homeActivity.ticketRange);
                        intent.putExtra("FIREBASE_RAFFLE_ID", homeActivity.firebaseRaffleId);
                        Log.d("HOME_ACTIVITY", "Vendor opening raffle:");
                        Log.d("HOME_ACTIVITY", "- Raffle ID: " + raffle.getId());
                        Log.d("HOME_ACTIVITY", "- Raffle Name: " + raffle.getRaffleName());
                        Log.d("HOME_ACTIVITY", "- Ticket Range: " + homeActivity.ticketRange);
                        Log.d("HOME_ACTIVITY", "- Firebase ID: " + homeActivity.firebaseRaffleId);
                        homeActivity.startActivity(intent);
                        return;
                    }

                    // Raffle not found locally - show error
                    Toast.makeText(homeActivity, "La rifa no se encuentra en este dispositivo. Intente cerrar sesión y volver a ingresar.", Toast.LENGTH_LONG).show();
                    Log.e("HOME_ACTIVITY", "Raffle not found for vendor:");
                    Log.e("HOME_ACTIVITY", "- vendorRaffleId: " + homeActivity.vendorRaffleId);
                    Log.e("HOME_ACTIVITY", "- vendorName: " + homeActivity.vendorName);
                    Log.e("HOME_ACTIVITY", "- firebaseRaffleId: " + homeActivity.firebaseRaffleId);
                    return;
                }
                // Non-vendor users get the raffle list screen, which receives both the username
                // and the user type.
                Intent intent = new Intent(homeActivity, MyRafflesActivity.class);
                intent.putExtra("USERNAME", homeActivity.username);
                intent.putExtra("USER_TYPE", homeActivity.userType);
                homeActivity.startActivity(intent);
                return;
            }
            case 2: {
                HomeActivity homeActivity = this.activity;
                Intent intent = new Intent(homeActivity, SelectRaffleReportActivity.class);
                intent.putExtra("USERNAME", homeActivity.username);
                intent.putExtra("USER_TYPE", homeActivity.userType);
                homeActivity.startActivity(intent);
                return;
            }
            case 3: {
                HomeActivity homeActivity = this.activity;
                Intent intent = new Intent(homeActivity, SorteoActivity.class);
                intent.putExtra("USERNAME", homeActivity.username);
                homeActivity.startActivity(intent);
                return;
            }
            case 4: {
                HomeActivity homeActivity = this.activity;
                String currentLanguage = LocaleHelper.getLanguage(homeActivity);
                View dialogView = homeActivity.getLayoutInflater().inflate(R.layout.dialog_language_selection, null);
                LinearLayout spanishLayout = dialogView.findViewById(R.id.layout_lang_es);
                LinearLayout englishLayout = dialogView.findViewById(R.id.layout_lang_en);
                LinearLayout portugueseLayout = dialogView.findViewById(R.id.layout_lang_pt);
                RadioButton spanishRadio = dialogView.findViewById(R.id.radio_es);
                RadioButton englishRadio = dialogView.findViewById(R.id.radio_en);
                RadioButton portugueseRadio = dialogView.findViewById(R.id.radio_pt);
                // All three are cleared first so that only the current language ends up checked. A
                // code other than es, en or pt leaves none checked.
                spanishRadio.setChecked(false);
                englishRadio.setChecked(false);
                portugueseRadio.setChecked(false);
                switch (currentLanguage) {
                    case "es":
                        spanishRadio.setChecked(true);
                        break;
                    case "en":
                        englishRadio.setChecked(true);
                        break;
                    case "pt":
                        portugueseRadio.setChecked(true);
                        break;
                }
                // The dialog is built before the row listeners because each listener is given this
                // dialog instance. show comes last, once every row is wired.
                AlertDialog dialog = new AlertDialog.Builder(homeActivity).setView(dialogView).create();
                // Indexes 0, 1 and 2 go with the Spanish, English and Portuguese rows they are
                // attached to.
                spanishLayout.setOnClickListener(new HomeLanguageClickListener(homeActivity, dialog, 0));
                englishLayout.setOnClickListener(new HomeLanguageClickListener(homeActivity, dialog, 1));
                portugueseLayout.setOnClickListener(new HomeLanguageClickListener(homeActivity, dialog, 2));
                dialog.show();
                return;
            }
            case 5: {
                HomeActivity homeActivity = this.activity;
                // Entry 5 only shows the logout helper. The teardown below is reached by any index
                // outside 0 to 5, including negative ones.
                homeActivity.logoutHelper.show(homeActivity);
                return;
            }
            default: {
                HomeActivity homeActivity = this.activity;
                FirebaseManager firebaseManager = FirebaseManager.getInstance();
                firebaseManager.getClass();
                try {
                    // Stop SimpleSyncService
                    if (firebaseManager.syncService != null) {
                        Log.d("SimpleSyncService", "Stopping SimpleSyncService");
                        // Clearing this reference is all the stopping done for this service here.
                        firebaseManager.syncService = null;
                    }
                    // Close OptimizedSyncService if it exists
                    if (firebaseManager.optimizedSyncService != null) {
                        // Closed while the reference still exists; clearing it first would leave
                        // nothing to call close on.
                        firebaseManager.optimizedSyncService.close();
                        firebaseManager.optimizedSyncService = null;
                    }
                    if (firebaseManager.auth != null) {
                        // The Auth session ends here, before any local data is wiped.
                        firebaseManager.auth.signOut();
                    }
                    // Clear Firestore local cache
                    if (firebaseManager.firestore != null) {
                        try {
                            // clearPersistence runs asynchronously, so its outcome only reaches
                            // the log listeners, and the preference clearing and navigation below
                            // don't wait for it. reset is called here only if this call throws at
                            // once, or if no Firestore instance exists.
                            firebaseManager.firestore.clearPersistence()
                                    .addOnSuccessListener(new com.belrivik.rifas.firebase.LogSuccessListener(7))
                                    .addOnFailureListener(new LogFailureListener(10));
                        } catch (Exception e) {
                            Log.e("FirebaseManager", "Error clearing persistence", e);
                            // Reset all Firebase instances
                            FirebaseManager.reset();
                        }
                    } else {
                        // Reset all Firebase instances
                        FirebaseManager.reset();
                    }
                    Log.d("FirebaseManager", "Firebase cleanup completed");
                } catch (Exception e2) {
                    // Any cleanup failure is only logged, so preferences are still cleared and
                    // login still opens.
                    Log.e("FirebaseManager", "Error during Firebase cleanup", e2);
                }
                // Clear user preferences
                homeActivity.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE).edit().clear().apply();
                // Clear vendor session
                homeActivity.getSharedPreferences("vendor_session", Context.MODE_PRIVATE).edit().clear().apply();
                // Return to login
                Intent intent = new Intent(homeActivity, LoginActivityFirebase.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from login
                // cannot return to home or to any other signed-in screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                homeActivity.startActivity(intent);
                homeActivity.finish();
                return;
            }
        }
    }
}
