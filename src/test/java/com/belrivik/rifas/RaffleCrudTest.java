/*
 * Robolectric tests that act as a raffle owner on the create, list, delete and edit screens by
 * tapping views, typing text and confirming dialogs. They then check the toasts, started intents,
 * SQLite rows read back through DatabaseHelper and Firestore documents that result. Most tests
 * enter through fromHome, which starts the home screen with the owner's extras, clicks a card and
 * builds whichever activity the captured intent names. Work posted to the main looper, such as
 * dialogs, picker results and task completions, runs only when the test idles it, so assertions
 * follow an idle.
 */
package com.belrivik.rifas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Area B: create (personal / general with sellers), list, delete and edit raffles; their SQLite rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RaffleCrudTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One helper over the Robolectric application context, used both to seed rows before a screen
     * opens and to read back what a screen saved.
     */
    private final DatabaseHelper db = new DatabaseHelper(app);
    /**
     * The System.nanoTime suffix makes the owner differ per test instance, so getUserRaffles and
     * the Firestore username query see only the raffles that test created, not rows left by other
     * tests.
     */
    private final String owner = "dueno" + System.nanoTime();

    /**
     * Runs every task queued on the main looper so far; without it, work posted by a click
     * (dialogs, toasts, task callbacks) has not happened yet when asserted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText fires the field's text watchers, which is how the limit-clamping checks see a
     * changed value right after typing.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searching from the window's decor view finds ids anywhere in the activity's layout.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Home's entry as the owner taps it, and the screen it opens. */
    private <T extends Activity> T fromHome(int entry, Class<T> screen) {
        // Home gets the owner's name and the OWNER type, the same pair later checks expect the
        // screens to forward in their intents.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("USERNAME", owner).putExtra("USER_TYPE", "OWNER")).setup().get();
        // The click only records an intent; nothing is actually launched under Robolectric.
        home.findViewById(entry).performClick();
        idle();
        // getNextStartedActivity returns null if the click started nothing, which would fail on
        // getComponent below.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The target is built from the captured intent so it receives exactly the extras Home put
        // there.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Opens the date picker from the draw date field and confirms the day it offers (today). */
    private static String pickDrawDate(CreateRaffleActivity a) {
        // After the click and idle, the picker fragment is registered under the tag looked up
        // next.
        a.findViewById(R.id.input_draw_date).performClick();
        idle();
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("MATERIAL_DATE_PICKER");
        // The constraints are read back from the picker's argument bundle to test which days its
        // validator allows.
        CalendarConstraints limits = picker.getArguments().getParcelable("CALENDAR_CONSTRAINTS_KEY");
        long today = MaterialDatePicker.todayInUtcMilliseconds();
        assertTrue(limits.getDateValidator().isValid(today));
        // A day earlier must be refused, so only today or later can be chosen as the draw date.
        assertFalse("past days are refused", limits.getDateValidator().isValid(today - TimeUnit.DAYS.toMillis(1)));
        // Confirming without touching the calendar accepts the picker's current selection,
        // expected to be today.
        picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        idle();
        // The expected text is formatted in UTC because the picker works in UTC midnights; in a
        // zone five hours west of UTC, today's UTC midnight would read as the evening of the
        // previous day.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        return day.format(today);
    }

    /** Fills every required field of the create form; the first payment method (cash) is enabled. */
    private static String fillForm(CreateRaffleActivity a, String name, String numbers) {
        type(a, R.id.input_raffle_name, name);
        type(a, R.id.input_organizer, "Ana Pérez");
        type(a, R.id.input_ticket_price, "500");
        type(a, R.id.input_ticket_count, numbers);
        // The date is returned so callers can compare it with the date column of the saved raffle.
        String date = pickDrawDate(a);
        LinearLayout payments = a.findViewById(R.id.payment_methods_container);
        // Clicking the first child of the payment container turns that method on, which must
        // reveal its details field at index 1.
        payments.getChildAt(0).performClick();
        TextInputLayout details = (TextInputLayout) payments.getChildAt(1);
        assertEquals(View.VISIBLE, details.getVisibility());
        details.getEditText().setText("Pago en mano");
        return date;
    }

    /**
     * Tickets are stored as a single JSON string per raffle; the TypeToken lets Gson rebuild a
     * List of Ticket rather than a list of maps.
     */
    private List<Ticket> tickets(long raffleId) {
        return new Gson().fromJson(db.getRaffleTickets(raffleId), new TypeToken<List<Ticket>>() { }.getType());
    }

    /**
     * Idling first runs any completion work queued on the main looper; getResult on a Task that
     * has not completed throws IllegalStateException.
     */
    private static <T> T get(Task<T> task) {
        idle();
        return task.getResult();
    }

    /**
     * Filters by owner in the query and by name in the loop; returns null when no document
     * matches, so a caller then fails on a NullPointerException.
     */
    private DocumentSnapshot cloudRaffle(String name) {
        QuerySnapshot docs = get(FirebaseFirestore.getInstance().collection("raffles").whereEqualTo("username", owner).get());
        for (DocumentSnapshot d : docs.getDocuments()) {
            if (name.equals(d.getString("name"))) return d;
        }
        return null;
    }

    private static String dialogText(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Joins the six compared columns with a bar so one assertEquals checks them all and prints
     * every value on failure.
     */
    private static String row(Raffle r) {
        return r.getRaffleName() + "|" + r.getOrganizer() + "|" + r.getPrice() + "|" + r.getDate() + "|" + r.getLottery() + "|" + r.getTicketCount();
    }

    /**
     * Appends the extras in key order; a missing extra is appended as the text null, so it fails
     * the comparison rather than being skipped.
     */
    private static String extras(Intent intent, String... keys) {
        StringBuilder out = new StringBuilder();
        for (String key : keys) out.append(out.length() > 0 ? "|" : "").append(intent.getStringExtra(key));
        return out.toString();
    }

    /**
     * Leaving the create screen must start Home with FLAG_ACTIVITY_CLEAR_TOP set, carry the
     * owner's extras back and finish the create screen.
     */
    private void assertWentHome(CreateRaffleActivity a) {
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(owner + "|OWNER", extras(home, "USERNAME", "USER_TYPE"));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void createPersonalRaffleSavesRowTicketsCloudDocAndGoesHome() throws Exception {
        CreateRaffleActivity a = fromHome(R.id.cardCreateRaffle, CreateRaffleActivity.class);
        String date = fillForm(a, "Rifa Moto", "10");
        type(a, R.id.input_lottery_name, "Lotería de Medellín");
        ((AutoCompleteTextView) a.findViewById(R.id.dropdown_numbers_per_ticket)).setText(a.getString(2131820903), false);
        // Each added prize field gets a numbered hint; the first must use prize_1.
        a.findViewById(R.id.add_prize_button).performClick();
        TextInputLayout prize = (TextInputLayout) ((LinearLayout) a.findViewById(R.id.prizes_container)).getChildAt(0);
        assertEquals(a.getString(R.string.prize_1), prize.getHint().toString());
        prize.getEditText().setText("Una moto");
        ((CheckBox) a.findViewById(R.id.show_all_tickets_checkbox)).setChecked(false);

        // A 2048 by 1024 PNG in the cache dir gives the cover a known 2:1 ratio for the downscale
        // check.
        File cover = new File(a.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        a.findViewById(R.id.pick_image_button).performClick();
        // Feeding RESULT_OK with a file Uri back to the screen stands in for the owner choosing
        // that image in the picker it launched.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cover)));

        a.findViewById(R.id.create_raffle_button).performClick();
        idle();

        assertEquals(a.getString(2131820944), ShadowToast.getTextOfLatestToast());
        assertWentHome(a);
        // Exactly one row for the owner shows a personal raffle creates no extra seller rows.
        List<Raffle> mine = db.getUserRaffles(owner, "OWNER");
        assertEquals(1, mine.size());
        Raffle r = db.getRaffleById(mine.get(0).getId());
        // The ticket count column counts tickets, not numbers: 10 numbers at 2 per ticket gives 5.
        assertEquals("10 numbers at 2 per ticket", "Rifa Moto|Ana Pérez|500|" + date + "|Lotería de Medellín|5", row(r));
        assertEquals(1, r.getPaymentMethods().size());
        assertEquals("efectivo Pago en mano", r.getPaymentMethods().get(0).getType() + " " + r.getPaymentMethods().get(0).getDetails());
        // The stored file must decode at 1024 by 512, half of 2048 by 1024 in each direction, so
        // the ratio is kept.
        Bitmap saved = BitmapFactory.decodeFile(r.getImagePath());
        assertEquals("cover scaled to 1024 px", 1024, saved.getWidth());
        assertEquals(512, saved.getHeight());
        // The key ends with the raffle name; the default true makes the check fail if nothing was
        // saved for this raffle.
        assertFalse(a.getSharedPreferences("raffle_prefs", Context.MODE_PRIVATE)
                .getBoolean("show_all_tickets_when_sharing_Rifa Moto", true));

        List<Ticket> tickets = tickets(r.getId());
        assertEquals(5, tickets.size());
        Set<String> numbers = new HashSet<>();
        // Ticket i shows two numbers, the first being i padded to two digits, so ticket 3 starts
        // with 03; ten distinct strings over five tickets means no number repeats.
        for (int i = 0; i < 5; i++) {
            Ticket t = tickets.get(i);
            assertEquals(i, t.getNumber());
            String[] pair = t.getDisplayNumbers().split("-");
            assertEquals(String.format("%02d", i), pair[0]);
            numbers.add(pair[0]);
            numbers.add(pair[1]);
        }
        assertEquals("each of 00..09 on exactly one ticket", 10, numbers.size());

        DocumentSnapshot cloud = cloudRaffle("Rifa Moto");
        // Firestore hands back whole numbers as Long, hence the Number cast; the cloud copy must
        // carry the ticket count, not the count of numbers.
        assertEquals(5L, ((Number) cloud.get("ticketCount")).longValue());
        assertNotNull(cloud.getString("imageUrl"));
    }

    @Test
    public void createFormRefusesMissingValuesAndClampsLimits() {
        CreateRaffleActivity a = fromHome(R.id.cardCreateRaffle, CreateRaffleActivity.class);
        View submit = a.findViewById(R.id.create_raffle_button);
        // While the manual lottery option is in effect, the lottery name is the first field
        // checked; a refused submit leaves the button enabled.
        submit.performClick();
        assertEquals("Por favor ingrese el nombre de la lotería", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());
        // Choosing the app draw hides the lottery name field, so that check no longer applies.
        a.findViewById(R.id.app_lottery_radio).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.layout_lottery_name).getVisibility());
        submit.performClick();
        assertEquals("Por favor ingrese el nombre de la rifa", ShadowToast.getTextOfLatestToast());
        // Count and price are filled before the next submits so only the draw date and then the
        // payment method remain to be refused.
        type(a, R.id.input_raffle_name, "Rifa");
        type(a, R.id.input_ticket_count, "10");
        type(a, R.id.input_ticket_price, "5");
        submit.performClick();
        assertEquals("Por favor seleccione la fecha del sorteo", ShadowToast.getTextOfLatestToast());
        pickDrawDate(a);
        type(a, R.id.input_organizer, "Ana");
        submit.performClick();
        assertEquals("Por favor seleccione al menos un método de pago", ShadowToast.getTextOfLatestToast());

        EditText count = a.findViewById(R.id.input_ticket_count);
        // The watcher clamps as soon as the text changes: 6000 becomes 4999 and the high-limit
        // toast shows.
        count.setText("6000");
        assertEquals("4999", count.getText().toString());
        assertEquals(a.getString(R.string.max_ticket_limit_high), ShadowToast.getTextOfLatestToast());

        AutoCompleteTextView mode = a.findViewById(R.id.dropdown_numbers_per_ticket);
        // The dropdown is set to a different option before the general card is chosen, so that
        // choice must be questioned.
        mode.setText(a.getString(2131820904), false);
        a.findViewById(R.id.card_general_raffle).performClick();
        // Choosing the general card with that option set brings up an AlertDialog whose message is
        // checked; accepting it resets the dropdown to one fixed option and reveals the seller
        // count field.
        AlertDialog onlyOne = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(2131820645), dialogText(onlyOne, android.R.id.message));
        onlyOne.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(a.getString(2131820902), mode.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_seller_count).getVisibility());
        mode.setText(a.getString(2131820903), false);
        // setText with false fires no item click, so the listener is called by hand with position
        // 1; in general mode that choice brings the dialog back and the dropdown returns to the
        // same fixed option.
        mode.getOnItemClickListener().onItemClick(null, null, 1, 1);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(2131820907), dialogText(again, android.R.id.message));
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(a.getString(2131820902), mode.getText().toString());

        EditText sellers = a.findViewById(R.id.input_seller_count);
        // The seller count is clamped as typed: 20 becomes 10 with the max_number_limit_high
        // toast.
        sellers.setText("20");
        assertEquals("10", sellers.getText().toString());
        assertEquals(a.getString(R.string.max_number_limit_high), ShadowToast.getTextOfLatestToast());
        // None of the refusals above saved a raffle.
        assertTrue(db.getUserRaffles(owner, "OWNER").isEmpty());
    }

    @Test
    public void createFormRefusesZeroSellersAndCountsPastIntRange() {
        CreateRaffleActivity a = fromHome(R.id.cardCreateRaffle, CreateRaffleActivity.class);
        a.findViewById(R.id.card_general_raffle).performClick();
        fillForm(a, "Rifa Cero", "10");
        a.findViewById(R.id.app_lottery_radio).performClick();
        View submit = a.findViewById(R.id.create_raffle_button);
        // Zero sellers counts as not filled in, giving the same message as an empty field.
        type(a, R.id.input_seller_count, "0");
        submit.performClick();
        assertEquals("Por favor ingrese el número de vendedores", ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());

        type(a, R.id.input_seller_count, "3");
        // 99999999999 is above Integer.MAX_VALUE (2147483647); the submit must answer with the
        // ticket limit toast and leave the button enabled.
        type(a, R.id.input_ticket_count, "99999999999");
        submit.performClick();
        assertEquals(a.getString(R.string.max_ticket_limit_high), ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());
        type(a, R.id.input_ticket_count, "10");
        // The same oversize value in the seller field must give the seller limit toast instead.
        type(a, R.id.input_seller_count, "99999999999");
        submit.performClick();
        assertEquals(a.getString(R.string.max_number_limit_high), ShadowToast.getTextOfLatestToast());
        assertTrue(submit.isEnabled());
        assertTrue(db.getUserRaffles(owner, "OWNER").isEmpty());
    }

    @Test
    public void createGeneralRaffleSplitsTicketsAmongSellersWithLogins() {
        CreateRaffleActivity a = fromHome(R.id.cardCreateRaffle, CreateRaffleActivity.class);
        a.findViewById(R.id.card_general_raffle).performClick();
        // The seller count is typed before the form is filled; fillForm does not touch it.
        type(a, R.id.input_seller_count, "3");
        String date = fillForm(a, "Rifa Feria", "10");
        a.findViewById(R.id.app_lottery_radio).performClick();
        a.findViewById(R.id.create_raffle_button).performClick();
        idle();
        // 10 tickets do not split evenly among 3 sellers, so the count is lowered to 9, giving 3
        // tickets each.
        assertTrue(ShadowToast.showedToast("Ajustado a 9 boletos para división equitativa"));

        AlertDialog credentials = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(2131820980), dialogText(credentials, androidx.appcompat.R.id.alertTitle));
        String message = dialogText(credentials, android.R.id.message);
        // Each match reads one seller's block in the dialog: username, password and first and last
        // ticket; the \S+ before the labels matches whatever single token starts those lines.
        Matcher login = Pattern.compile("Usuario: (\\S+)\\n\\S+ Contraseña: (\\S+)\\n\\S+ Boletos: (\\d+) - (\\d+)").matcher(message);

        Map<String, Raffle> rows = new HashMap<>();
        for (Raffle r : db.getUserRaffles(owner, "OWNER")) rows.put(r.getRaffleName(), r);
        // Four rows: the general raffle plus one per seller, keyed by name.
        assertEquals(4, rows.size());
        Raffle general = rows.get("Rifa Feria - GENERAL");
        // The general row keeps the owner's values, SORTEO_APP as the lottery because the app draw
        // was chosen, and the lowered count of 9.
        assertEquals("Rifa Feria - GENERAL|Ana Pérez|500|" + date + "|SORTEO_APP|9", row(general));
        List<Ticket> all = tickets(general.getId());
        assertEquals(9, all.size());
        DocumentSnapshot cloud = cloudRaffle("Rifa Feria - GENERAL");
        assertEquals(3L, ((Number) cloud.get("vendorCount")).longValue());
        assertEquals(true, cloud.getBoolean("hasVendors"));

        // Seller k gets tickets 3(k-1) to 3k-1, so k = 2 gets 3 to 5; the last ticket of that
        // block in the general list must carry the seller's name.
        for (int k = 1; k <= 3; k++) {
            assertTrue(message, login.find());
            String user = login.group(1);
            String password = login.group(2);
            assertEquals(3 * (k - 1) + "-" + (3 * k - 1), login.group(3) + "-" + login.group(4));
            assertEquals("Vendedor " + k, all.get(3 * k - 1).getVendorName());

            Raffle share = rows.get("Rifa Feria - Vendedor " + k);
            // A seller's own row uses the seller's name as organizer, Pendiente as the lottery and
            // 3 tickets.
            assertEquals("Rifa Feria - Vendedor " + k + "|Vendedor " + k + "|500|" + date + "|Pendiente|3", row(share));
            List<Ticket> own = tickets(share.getId());
            assertEquals(3, own.size());
            // The seller's tickets keep their numbers from the general list, so seller 2's list
            // starts at 3.
            assertEquals(3 * (k - 1), own.get(0).getNumber());
            assertEquals("Vendedor " + k, own.get(2).getVendorName());
            // The local vendor record is linked to the seller's raffle row, and the password shown
            // in the dialog must log in.
            assertEquals(user, db.getVendorsByRaffleId(share.getId()).get(0).get("username"));
            assertTrue(db.checkVendor(user, password));

            // Seller documents live under the raffle's vendors subcollection, keyed by the
            // seller's username.
            DocumentSnapshot seller = get(FirebaseFirestore.getInstance().collection("raffles").document(cloud.getId())
                    .collection("vendors").document(user).get());
            assertEquals("Vendedor " + k, seller.getString("name"));
            assertEquals(3 * (k - 1) + "-" + (3 * k - 1), seller.getString("ticketRange"));
            assertEquals(owner, seller.getString("raffleOwner"));
            // A top-level vendors document under the same username points back to the general
            // raffle's cloud id.
            DocumentSnapshot top = get(FirebaseFirestore.getInstance().collection("vendors").document(user).get());
            assertEquals(cloud.getId(), top.getString("raffleId"));
            // Both copies store the value PasswordHasher.hash gives for that username and
            // password, not the password as shown.
            assertEquals(PasswordHasher.hash(user, password), seller.getString("password"));
            assertEquals(PasswordHasher.hash(user, password), top.getString("password"));
        }

        // The dialog's positive button copies the whole credentials message to the clipboard
        // before going home.
        credentials.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(message, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertWentHome(a);
    }

    @Test
    public void generalRaffleStopsLoadingWhenSellerInfoCannotBeSaved() {
        CreateRaffleActivity a = fromHome(R.id.cardCreateRaffle, CreateRaffleActivity.class);
        // Puts the screen into the busy state a running create would leave it in, so the test can
        // see the callback undo it.
        a.submitButton.setEnabled(false);
        a.progressBar.setVisibility(View.VISIBLE);
        // The raffle's cloud document cannot take the seller info (here: it is gone).
        new GeneralRaffleSyncCallback(a, 2, "Rifa Feria", "500", "2030-01-01", 10, 1, null, owner, new ArrayList(), db, "1", 1L)
                .onSuccess("gone" + System.nanoTime());
        // Runs whatever the callback queued on the main looper before the checks.
        idle();
        // On that failure the sync error toast shows, the progress bar hides and the button is
        // enabled again, so the owner can submit anew.
        assertEquals("Error al sincronizar con la nube", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertTrue(a.submitButton.isEnabled());
    }

    @Test
    public void myRafflesListsOwnersRafflesAndOpensTicketGrid() {
        // With no raffles for the owner, the empty state shows and the list is hidden.
        MyRafflesActivity empty = fromHome(R.id.cardMyRaffles, MyRafflesActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyStateLayout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.rafflesListView).getVisibility());

        db.addRaffle(owner, "Rifa Feria - GENERAL", "Ana", "500", "2030-03-01", "SORTEO_APP", 30);
        long personal = db.addRaffle(owner, "Rifa Moto", "Ana", "1000", "2030-04-01", "Lotería", 20);
        // A raffle of another owner must not show in this owner's list.
        db.addRaffle("otro" + owner, "Ajena", "Eva", "1", "2030-01-01", "Lotería", 5);
        MyRafflesActivity a = fromHome(R.id.cardMyRaffles, MyRafflesActivity.class);
        ListView list = a.findViewById(R.id.rafflesListView);
        // Only the owner's two raffles are listed.
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 holds the raffle added second, so the list is not in insertion order.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Rifa Moto", text(first, 2131231475));
        assertEquals("20 " + a.getString(2131821043), text(first, 2131231493));
        assertEquals("Personal", text(first, 2131230919));
        assertEquals(View.VISIBLE, first.findViewById(R.id.btnEditRaffle).getVisibility());
        View second = list.getAdapter().getView(1, null, list);
        // The raffle whose name ends in GENERAL is labelled General and offers no edit button.
        assertEquals("General", text(second, 2131230919));
        assertEquals(View.GONE, second.findViewById(R.id.btnEditRaffle).getVisibility());

        // Tapping a row opens the ticket grid with the raffle's id, count and columns passed as
        // extras, plus the owner's name and type.
        list.performItemClick(first, 0, personal);
        Intent grid = shadowOf(a).getNextStartedActivity();
        assertEquals(TicketGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(personal, grid.getLongExtra("RAFFLE_ID", -1));
        assertEquals(20, grid.getIntExtra("TICKET_COUNT", 0));
        assertEquals("Rifa Moto|Ana|1000|2030-04-01|Lotería|" + owner + "|OWNER",
                extras(grid, "RAFFLE_NAME", "ORGANIZER", "PRICE", "DATE", "LOTTERY", "USERNAME", "USER_TYPE"));
    }

    @Test
    public void deleteRaffleAfterConfirmingRemovesRowAndReloadsList() {
        long kept = db.addRaffle(owner, "Rifa A", "Ana", "10", "2030-01-01", "SORTEO_APP", 10);
        long gone = db.addRaffle(owner, "Rifa B", "Ana", "20", "2030-01-02", "Lotería", 10);
        MyRafflesActivity a = fromHome(R.id.cardMyRaffles, MyRafflesActivity.class);
        ListView list = a.findViewById(R.id.rafflesListView);

        // Position 0 is the second raffle inserted, as the dialog message naming it shows.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDeleteRaffle).performClick();
        // Advancing the looper clock by 200 ms also runs work posted with a delay up to that long,
        // not only work due now.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(2131820649), dialogText(confirm, androidx.appcompat.R.id.alertTitle));
        assertEquals(a.getString(2131820648, "Rifa B"), dialogText(confirm, android.R.id.message));
        // Cancelling leaves the row in the database.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(db.getRaffleById(gone));

        // The row view is fetched again because the one from the first tap is not reused.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnDeleteRaffle).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After deletion the list reloads: one row left, whose item id is the kept raffle's
        // database id.
        assertEquals(a.getString(R.string.excel_delete), ShadowToast.getTextOfLatestToast());
        assertNull(db.getRaffleById(gone));
        assertNotNull(db.getRaffleById(kept));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(kept, list.getAdapter().getItemId(0));
    }

    @Test
    public void editRaffleShowsItsValuesAndSavesChanges() {
        long id = db.addRaffle(owner, "Rifa Moto", "Ana", "1000", "2030-04-01", "Lotería", 4);
        List<Ticket> sold = new ArrayList<>();
        // Four tickets with only number 2 sold, so the summary must count one sold.
        for (int i = 0; i < 4; i++) sold.add(new Ticket(i));
        sold.get(2).setSold(true);
        db.updateRaffleTickets(id, new Gson().toJson(sold));
        MyRafflesActivity list = fromHome(R.id.cardMyRaffles, MyRafflesActivity.class);
        ListView rows = list.findViewById(R.id.rafflesListView);
        // The edit button on the personal row opens the edit screen with the raffle id as its
        // extra.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnEditRaffle).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(EditRaffleActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getLongExtra("RAFFLE_ID", -1));

        // The edit screen loads every column into its fields, and a lottery name selects the
        // manual lottery option.
        EditRaffleActivity e = Robolectric.buildActivity(EditRaffleActivity.class, edit).setup().get();
        assertEquals("Rifa Moto|Ana|1000|2030-04-01|Lotería", text(e, R.id.raffle_name_input) + "|" + text(e, R.id.organizer_input)
                + "|" + text(e, R.id.price_input) + "|" + text(e, R.id.date_input) + "|" + text(e, R.id.lottery_input));
        assertTrue(((RadioButton) e.findViewById(R.id.manual_lottery_radio)).isChecked());
        assertTrue(text(e, R.id.ticket_summary_view).startsWith("Total de boletos: 4\nBoletos vendidos: 1"));

        // An empty name sets an error on the field and writes nothing.
        type(e, R.id.raffle_name_input, "");
        e.findViewById(R.id.save_button).performClick();
        assertEquals("Ingrese el nombre del sorteo", ((EditText) e.findViewById(R.id.raffle_name_input)).getError().toString());
        assertEquals("Rifa Moto", db.getRaffleById(id).getRaffleName());

        type(e, R.id.raffle_name_input, "Rifa Moto 2");
        type(e, R.id.price_input, "1200");
        e.findViewById(R.id.date_input).performClick();
        // The date field opens a platform DatePickerDialog; updateDate takes a 0-based month, so 0
        // is January, shown as 01 in the field.
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        day.updateDate(2031, 0, 15);
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2031-01-15", text(e, R.id.date_input));
        // Switching to the app draw saves SORTEO_APP in the lottery column on save, while the
        // ticket count stays 4.
        e.findViewById(R.id.app_lottery_radio).performClick();
        e.findViewById(R.id.save_button).performClick();

        assertEquals(e.getString(R.string.info_raffle_updated), ShadowToast.getTextOfLatestToast());
        assertTrue(e.isFinishing());
        assertEquals("Rifa Moto 2|Ana|1200|2031-01-15|SORTEO_APP|4", row(db.getRaffleById(id)));

        // The same intent with USER_TYPE VENDOR must be refused: a toast shows and the screen
        // finishes at once.
        EditRaffleActivity seller = Robolectric.buildActivity(EditRaffleActivity.class,
                new Intent(edit).putExtra("USER_TYPE", "VENDOR")).setup().get();
        assertEquals(e.getString(R.string.error_vendors_cant_edit), ShadowToast.getTextOfLatestToast());
        assertTrue(seller.isFinishing());
    }

    @Test
    public void editSaveWithUndecodableImageSaysSoAndKeepsStoredImage() throws Exception {
        long id = db.addRaffle(owner, "Rifa Foto", "Ana", "100", "2030-04-01", "Lotería", 4);
        // A stored image path that must survive the failed save.
        db.updateRaffleImage(id, "/data/raffle_images/old.jpg");
        EditRaffleActivity e = Robolectric.buildActivity(EditRaffleActivity.class,
                new Intent(app, EditRaffleActivity.class).putExtra("RAFFLE_ID", id)).setup().get();
        // A file named .jpg that holds text cannot be decoded as an image.
        File text = new File(e.getCacheDir(), "notes.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes());
        }
        // The image is set on the field directly and the save listener is built by hand, skipping
        // the picker.
        e.selectedImageUri = Uri.fromFile(text);
        new EditRaffleClickListener(e, 3).onClick(e.saveButton);
        assertTrue(ShadowToast.showedToast("Error al guardar la imagen"));
        // The failed image save leaves the stored path untouched.
        assertEquals("/data/raffle_images/old.jpg", db.getRaffleById(id).getImagePath());
    }

    @Test
    public void raffleFormSavesRaffleAndOpensItsTicketGrid() {
        // The ticket count arrives as an extra and is only displayed, not typed.
        Intent form = new Intent(app, RaffleFormActivity.class).putExtra("USERNAME", owner).putExtra("TICKET_COUNT", 50);
        RaffleFormActivity f = Robolectric.buildActivity(RaffleFormActivity.class, form).setup().get();
        assertEquals("50 boletos", text(f, R.id.ticketCountText));
        // With empty fields the form refuses to go on and stays open.
        f.findViewById(R.id.nextToPaymentButton).performClick();
        assertEquals(f.getString(2131820947), ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());

        type(f, R.id.raffleNameField, "Rifa Rápida");
        type(f, R.id.organizerField, "Luis");
        type(f, R.id.priceField, "300");
        // The date is typed as plain text in this form, with no picker involved.
        type(f, R.id.dateField, "2030-06-30");
        type(f, R.id.lotteryField, "Lotería de Bogotá");
        f.findViewById(R.id.nextToPaymentButton).performClick();
        // The first row is the only raffle this owner has at this point.
        Raffle r = db.getUserRaffles(owner, "OWNER").get(0);
        assertEquals("Rifa Rápida|Luis|300|2030-06-30|Lotería de Bogotá|50", row(r));
        Intent grid = shadowOf(f).getNextStartedActivity();
        assertEquals(TicketGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(r.getId(), grid.getLongExtra("RAFFLE_ID", -1));
        assertEquals(50, grid.getIntExtra("TICKET_COUNT", 0));
        assertEquals("Rifa Rápida|Luis|300|2030-06-30|Lotería de Bogotá|" + owner,
                extras(grid, "RAFFLE_NAME", "ORGANIZER", "PRICE", "DATE", "LOTTERY", "USERNAME"));
        assertTrue(f.isFinishing());

        // A second form from the same intent is cancelled after typing; it must finish without
        // saving, so the owner still has one raffle.
        RaffleFormActivity cancelled = Robolectric.buildActivity(RaffleFormActivity.class, form).setup().get();
        type(cancelled, R.id.raffleNameField, "No guardar");
        cancelled.findViewById(R.id.cancelFormButton).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(1, db.getUserRaffles(owner, "OWNER").size());
    }

    @Test
    public void prizesTypedAtCreationAreListedOnTheSharedTicket() {
        CreateRaffleActivity a = fromHome(R.id.cardCreateRaffle, CreateRaffleActivity.class);
        a.findViewById(R.id.card_general_raffle).performClick();
        // Two sellers, so the 10 tickets split evenly and no adjustment applies.
        type(a, R.id.input_seller_count, "2");
        fillForm(a, "Rifa Bicicleta", "10");
        a.findViewById(R.id.app_lottery_radio).performClick();
        LinearLayout prizes = a.findViewById(R.id.prizes_container);
        for (String prize : new String[] {"Bicicleta de montaña", "Casco"}) {
            // Each added field is appended last, so the newest one is found at the last child
            // index.
            a.findViewById(R.id.add_prize_button).performClick();
            ((TextInputLayout) prizes.getChildAt(prizes.getChildCount() - 1)).getEditText().setText(prize);
        }
        a.findViewById(R.id.create_raffle_button).performClick();
        idle();
        long general = 0;
        // The general raffle is found by its name suffix among the three rows created.
        for (Raffle r : db.getUserRaffles(owner, "OWNER")) if (r.getRaffleName().endsWith(" - GENERAL")) general = r.getId();

        // Each shown row is label, bar, value, ended by a semicolon; the two prizes appear in
        // typed order.
        String listed = "Premio Mayor:|Bicicleta de montaña;Segundo premio:|Casco;";
        assertEquals("Guardar y compartir", listed, prizesSharedAfterSelling(general, 2, false));
        assertEquals("auto-share box, opened by the grid", listed, prizesSharedAfterSelling(general, 3, true));
        // A raffle with no prizes still shows a single row, whose value also reads Premio Mayor.
        long plain = db.addRaffle(owner, "Rifa Sin Premios", "Ana", "500", "2030-03-01", "Lotería", 10);
        assertEquals("Premio Mayor:|Premio Mayor;", prizesSharedAfterSelling(plain, 2, false));
    }

    /** Opens the raffle from My raffles, sells a ticket and shares it: the prize rows of the share screen. */
    private String prizesSharedAfterSelling(long raffleId, int ticket, boolean autoShare) {
        MyRafflesActivity list = fromHome(R.id.cardMyRaffles, MyRafflesActivity.class);
        // The list position of the raffle is found through the activity's raffles field and used
        // for the item click.
        for (int i = 0; i < list.raffles.size(); i++) {
            if (list.raffles.get(i).getId() == raffleId) ((ListView) list.findViewById(R.id.rafflesListView)).performItemClick(null, i, raffleId);
        }
        // The grid is built from the intent the list click recorded.
        TicketGridActivity grid = Robolectric.buildActivity(TicketGridActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        android.widget.GridView cells = grid.findViewById(R.id.grid_view);
        // The cell view for that ticket is passed so the click matches a real tap on that
        // position.
        cells.performItemClick(cells.getAdapter().getView(ticket, null, cells), ticket, ticket);
        // The grid opens the buyer form for a result, so the intent is read from the for-result
        // record.
        Intent formIntent = shadowOf(grid).getNextStartedActivityForResult().intent;
        BuyerFormActivity form = Robolectric.buildActivity(BuyerFormActivity.class, formIntent).setup().get();
        form.nameInput.setText("Rosa Peña");
        form.phoneInput.setText("5551234");
        form.autoShareCheck.setChecked(autoShare);
        // With auto-share the purchase is only saved; without it the share button starts the share
        // screen from the form itself.
        form.findViewById(autoShare ? R.id.btnSavePurchase : R.id.btnShare).performClick();
        // Handing the form's result back to the grid lets the grid start the share screen in the
        // auto-share case.
        if (autoShare) shadowOf(grid).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idle();
        // The share intent is taken from whichever activity started it in each path.
        Intent share = (autoShare ? shadowOf(grid) : shadowOf(form)).getNextStartedActivity();
        LinearLayout rows = Robolectric.buildActivity(TicketShareActivity.class, share).setup().get().findViewById(R.id.llPrizes);
        StringBuilder shown = new StringBuilder();
        // Each prize row holds a label view at index 0 and a value view at index 1.
        for (int i = 0; i < rows.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(i);
            shown.append(((TextView) row.getChildAt(0)).getText()).append('|').append(((TextView) row.getChildAt(1)).getText()).append(';');
        }
        return shown.toString();
    }
}
