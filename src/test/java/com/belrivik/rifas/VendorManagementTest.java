/*
 * Robolectric tests of seller management: every test seeds one seller in the local DatabaseHelper
 * tables and in Firestore, then drives the real screens through clicks, dialogs and list rows.
 * Outcomes are checked in both stores, the local row via getVendorsByRaffleId and the cloud copy
 * at vendors/<user>, so a change that reaches only one store fails. Main-looper work is drained
 * with idle() after clicks and writes, before toasts, task results or subtitles are read.
 */
package com.belrivik.rifas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Seller management (issue 10): list, activate, reset password, rename, credentials, live stats. */
@RunWith(RobolectricTestRunner.class)
public class VendorManagementTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(app);
    /**
     * Owner email, seller user and raffle document id all get System.nanoTime() suffixes, so each
     * test instance works under ids of its own, both in the local tables and in Firestore.
     */
    private final String owner = "ana" + System.nanoTime() + "@correo.mx";
    private final String user = "v" + System.nanoTime() + "1";
    /**
     * Firestore raffle document id, stored as raffleId and localRaffleId in the seeded data and
     * passed as FIREBASE_RAFFLE_ID to the seller's home screen.
     */
    private final String raffleDoc = "rifa" + System.nanoTime();
    private final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * Local raffle row id, set by seedSeller; every test calls seedSeller before using it.
     */
    private long raffleId;

    /** Seller 1 of a general raffle, stored as VendorCreationListener and its Firestore listener store it. */
    private void seedSeller() {
        // The five tickets here match the loop below and the ticketRange "0-4"; the name ends in
        // "Vendedor 1", which the rename test expects to be replaced.
        raffleId = db.addRaffle(owner, "Rifa Junio - Vendedor 1", "Vendedor 1", "50", "30/06/2025", "Pendiente", 5, null, null, "91");
        List<Ticket> tickets = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Ticket ticket = new Ticket(i);
            ticket.setVendorName("Vendedor 1");
            tickets.add(ticket);
        }
        db.updateRaffleTickets(raffleId, new Gson().toJson(tickets));
        // Local seller row with a plain password, which checkVendor is later asked to accept.
        db.addVendor(user, "Ab3dE6gH", "Vendedor 1", raffleId, owner);
        HashMap<String, Object> data = new HashMap<>();
        data.put("name", "Vendedor 1");
        data.put("password", "Ab3dE6gH");
        data.put("ticketRange", "0-4");
        data.put("optionsPerTicket", 1);
        data.put("isActive", true);
        data.put("createdAt", Timestamp.now());
        data.put("sales", 0);
        data.put("totalAmount", 0.0);
        data.put("raffleId", raffleDoc);
        data.put("raffleOwner", owner);
        // Seeds the per-raffle stats document first; the vendors/<user> document below gets these
        // fields plus localRaffleId, and the tests read seller state back from it.
        statsDoc().set(data);
        data.put("localRaffleId", raffleDoc);
        firestore.collection("vendors").document(user).set(data);
        idle();
    }

    /**
     * Per-raffle seller stats at raffles/<raffleDoc>/vendors/<user>; the grid test changes sales
     * and totalAmount here.
     */
    private DocumentReference statsDoc() {
        return firestore.collection("raffles").document(raffleDoc).collection("vendors").document(user);
    }

    /**
     * Runs every task queued on the main looper; the tests call it after clicks and Firestore
     * calls, before asserting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads vendors/<user>; idle() comes before getResult(), which throws IllegalStateException
     * while a task is incomplete.
     */
    private DocumentSnapshot cloudSeller() {
        Task<DocumentSnapshot> task = firestore.collection("vendors").document(user).get();
        idle();
        return task.getResult();
    }

    /**
     * First local seller of the raffle; any second seller is added after seller 1, and the tests
     * rely on seller 1 coming back at index 0.
     */
    private Map<String, Object> storedSeller() {
        return db.getVendorsByRaffleId(raffleId).get(0);
    }

    /**
     * Opens management with the same RAFFLE_ID and RAFFLE_NAME extras that the first test checks
     * MyRafflesActivity sends; setup() takes the activity through create, start and resume.
     */
    private VendorManagementActivity openManagement() {
        Intent intent = new Intent(app, VendorManagementActivity.class);
        intent.putExtra("RAFFLE_ID", raffleId);
        intent.putExtra("RAFFLE_NAME", "Rifa Junio - Vendedor 1");
        return Robolectric.buildActivity(VendorManagementActivity.class, intent).setup().get();
    }

    /**
     * Inflates row 0 afresh (no convertView), so each call reflects the adapter's current data;
     * clicks go to buttons on this new view.
     */
    private static View row(VendorManagementActivity activity) {
        ListView list = activity.findViewById(R.id.vendorList);
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types into the dialog's field and presses its positive button. */
    private static void answer(int fieldId, String value) {
        // The dialog opened by the preceding click; the cast assumes an appcompat AlertDialog,
        // whereas the credentials test reads its dialog as a framework one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(fieldId)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void myRafflesOpensSellerListWithNameUserPasswordStateAndSwitch() {
        seedSeller();
        // Second seller with an empty password, expected to show "(Sin contraseña)" after the user
        // name.
        db.addVendor(user + "2", "", "Vendedor 2", raffleId, owner);
        Intent mine = new Intent(app, MyRafflesActivity.class);
        mine.putExtra("USERNAME", owner);
        mine.putExtra("USER_TYPE", "OWNER");
        MyRafflesActivity raffles = Robolectric.buildActivity(MyRafflesActivity.class, mine).setup().get();
        ListView list = raffles.findViewById(R.id.rafflesListView);
        // Row 0 is the only raffle seeded for this owner; Robolectric records the started intent
        // instead of launching it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnManageVendors).performClick();
        Intent manage = shadowOf(raffles).getNextStartedActivity();
        assertEquals(VendorManagementActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals(raffleId, manage.getLongExtra("RAFFLE_ID", -1));
        assertEquals("Rifa Junio - Vendedor 1", manage.getStringExtra("RAFFLE_NAME"));

        VendorManagementActivity activity = Robolectric.buildActivity(VendorManagementActivity.class, manage).setup().get();
        assertEquals("Administrar Vendedores - Rifa Junio - Vendedor 1", activity.getTitle().toString());
        ListView sellers = activity.findViewById(R.id.vendorList);
        assertEquals(2, sellers.getAdapter().getCount());
        Map<String, View> rows = new HashMap<>();
        // Rows are keyed by displayed name, so the test does not depend on list order.
        for (int i = 0; i < 2; i++) {
            View row = sellers.getAdapter().getView(i, null, sellers);
            rows.put(text(row, R.id.tvVendorItemName), row);
        }
        View first = rows.get("Vendedor 1");
        assertEquals("Usuario: " + user, text(first, R.id.tvVendorItemUsername));
        assertTrue(((Switch) first.findViewById(R.id.switchVendorActive)).isChecked());
        assertEquals("Usuario: " + user + "2 (Sin contraseña)", text(rows.get("Vendedor 2"), R.id.tvVendorItemUsername));
    }

    @Test
    public void deactivateAndActivateSellerUpdatesLocalRowAndCloud() {
        seedSeller();
        VendorManagementActivity activity = openManagement();
        Switch active = row(activity).findViewById(R.id.switchVendorActive);
        // From checked, the first click means deactivate; the second click below reverses it.
        active.performClick();
        idle();
        assertEquals("Vendedor desactivado", ShadowToast.getTextOfLatestToast());
        // Both the local row and vendors/<user> must change, and the toast confirms the direction.
        assertEquals(false, storedSeller().get("isActive"));
        assertEquals(false, cloudSeller().getBoolean("isActive"));

        active.performClick();
        idle();
        assertEquals("Vendedor activado", ShadowToast.getTextOfLatestToast());
        assertEquals(true, storedSeller().get("isActive"));
        assertEquals(true, cloudSeller().getBoolean("isActive"));

        // A row recycled for an inactive seller leaves the seller it showed before as it was.
        db.addVendor(user + "2", "", "Vendedor 2", raffleId, owner);
        // Index 1 is the seller just added; it is deactivated only in the local table.
        db.updateVendorStatus((Long) db.getVendorsByRaffleId(raffleId).get(1).get("id"), false);
        VendorManagementActivity again = openManagement();
        ListView list = again.findViewById(R.id.vendorList);
        // Passes seller 1's row view as convertView for seller 2, so the adapter rebinds a switch
        // that shows checked to an inactive seller.
        list.getAdapter().getView(1, row(again), list);
        idle();
        assertEquals(true, storedSeller().get("isActive"));
    }

    @Test
    public void resetPasswordStoresItLocallyAndInCloudAndRefusesEmpty() {
        seedSeller();
        VendorManagementActivity activity = openManagement();
        row(activity).findViewById(R.id.btnResetPassword).performClick();
        // Whitespace alone counts as empty, and the old password must still be accepted.
        answer(R.id.etSingleInputField, "  ");
        assertEquals("La contraseña no puede estar vacía", ShadowToast.getTextOfLatestToast());
        assertTrue(db.checkVendor(user, "Ab3dE6gH"));

        row(activity).findViewById(R.id.btnResetPassword).performClick();
        // Surrounding spaces are expected to be trimmed, so "Nueva123" is what checkVendor
        // accepts.
        answer(R.id.etSingleInputField, " Nueva123 ");
        assertEquals("Contraseña actualizada exitosamente", ShadowToast.getTextOfLatestToast());
        assertTrue(db.checkVendor(user, "Nueva123"));
        DocumentSnapshot cloud = cloudSeller();
        // The cloud copy holds PasswordHasher.hash(user, password), not the plain text seeded
        // earlier, plus a change timestamp.
        assertEquals(PasswordHasher.hash(user, "Nueva123"), cloud.getString("password"));
        assertNotNull(cloud.getTimestamp("passwordChangedAt"));
    }

    @Test
    public void renameSellerUpdatesSellerRaffleTicketsAndCloud() {
        seedSeller();
        VendorManagementActivity activity = openManagement();
        row(activity).findViewById(R.id.btnEditVendor).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Vendedor 1", ((EditText) dialog.findViewById(R.id.etEditVendorName)).getText().toString());
        answer(R.id.etEditVendorName, "");
        assertEquals("El nombre no puede estar vacío", ShadowToast.getTextOfLatestToast());
        assertEquals("Vendedor 1", storedSeller().get("vendorName"));

        row(activity).findViewById(R.id.btnEditVendor).performClick();
        // Expected renaming: raffle name "Rifa Junio - Vendedor 1" becomes "Rifa Junio - Vendedor
        // Carla", the organizer becomes just "Carla", and each of the five tickets is relabelled.
        answer(R.id.etEditVendorName, "Carla");
        assertEquals("Nombre actualizado exitosamente", ShadowToast.getTextOfLatestToast());
        assertEquals("Carla", storedSeller().get("vendorName"));
        Raffle raffle = db.getRaffleById(raffleId);
        assertEquals("Rifa Junio - Vendedor Carla", raffle.getRaffleName());
        assertEquals("Carla", raffle.getOrganizer());
        List<Ticket> tickets = new Gson().fromJson(db.getRaffleTickets(raffleId), new TypeToken<List<Ticket>>() {}.getType());
        for (Ticket ticket : tickets) assertEquals("Carla", ticket.getVendorName());
        assertEquals("Carla", cloudSeller().getString("name"));
        // A fresh row view shows the new name, so the adapter's data was reloaded too.
        assertEquals("Carla", text(row(activity), R.id.tvVendorItemName));
    }

    @Test
    public void credentialsShowUserAndCopyItToClipboard() {
        seedSeller();
        VendorManagementActivity activity = openManagement();
        row(activity).findViewById(R.id.btnVendorCredentials).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Credenciales del Vendedor", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Vendedor: Vendedor 1\nUsuario: " + user + "\n"));
        // The positive button copies the user name, not the password, to the clipboard.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Usuario copiado al portapapeles", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sellerTicketGridShowsLiveSalesFromCloud() {
        seedSeller();
        Intent homeIntent = new Intent(app, HomeActivity.class);
        homeIntent.putExtra("USERNAME", user);
        homeIntent.putExtra("USER_TYPE", "VENDOR");
        homeIntent.putExtra("VENDOR_NAME", "Vendedor 1");
        homeIntent.putExtra("VENDOR_RAFFLE_ID", raffleId);
        homeIntent.putExtra("TICKET_RANGE", "0-4");
        homeIntent.putExtra("FIREBASE_RAFFLE_ID", raffleDoc);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        // Drops the intents HomeActivity started during setup, so the next one comes from the card
        // click.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.cardMyRaffles).performClick();
        Intent gridIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(TicketGridActivity.class.getName(), gridIntent.getComponent().getClassName());

        ActivityController<TicketGridActivity> grid = Robolectric.buildActivity(TicketGridActivity.class, gridIntent).setup();
        idle();
        HashMap<String, Object> sale = new HashMap<>();
        sale.put("sales", 2);
        sale.put("totalAmount", 100.0);
        // Changes only the stats document; the grid subtitle should follow it live, with 2 tickets
        // and 100.0 shown as "$100.00".
        statsDoc().update(sale);
        idle();
        assertEquals("Mis ventas: 2 boletos - $100.00", grid.get().getSupportActionBar().getSubtitle().toString());
        grid.pause().stop().destroy();
    }
}
