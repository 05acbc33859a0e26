/*
 * Robolectric tests that drive the app's entry screens through their real views. They check the
 * intents, toasts, dialogs, preferences, SQLite rows and Firebase documents that result. Small
 * helpers build an activity, type into fields, click, and then idle the main looper so queued work
 * and Firebase task callbacks finish before an assertion reads their effects. Firebase Auth is
 * signed out around every test and Remote Config defaults are put back afterwards, because both
 * are process-wide singletons shared between tests. System.nanoTime makes each account and seller
 * code unique, so data left by earlier tests does not collide.
 */
package com.belrivik.rifas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrivik.rifas.firebase.NotificationService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Area A: cold start, registration, owner and seller sign-in, session restore, Home menu and prompts, forced seller logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndHomeTest {

    /**
     * The running Application; preferences, database helpers and system services reached through
     * it share state with the activities under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Extras that open HomeActivity as an owner, reused by the rating, update and notification
     * tests; home() calls setClass on this same instance, so it ends up aimed at HomeActivity.
     */
    private final Intent owner = new Intent().putExtra("USERNAME", "prompts@mail.com").putExtra("USER_TYPE", "OWNER");

    @Before
    @After
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    /** Puts back the values VersionChecker sets as defaults, for tests that read Remote Config later. */
    @After
    public void restoreRemoteConfig() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("min_version_code", 1L, "latest_version_code", 1L, "force_update_enabled", true));
    }

    private static void idle() {
        // Tests call this after each click and Firebase call so that work queued on the paused
        // main looper runs before they assert on started activities, toasts or task results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LoginActivityFirebase login() {
        // setup() drives create, start, postCreate, resume and visible, so onCreate logic such as
        // the signed-in redirect has already run when this returns.
        return Robolectric.buildActivity(LoginActivityFirebase.class).setup().get();
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not an EditText;
     * findViewById yields null, and setText then fails, if the id is absent from this activity's
     * layout.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the click started nothing, which is how the tests detect refused attempts.
     * getNextStartedActivity removes the intent it returns, so each call sees only what its own
     * click started.
     */
    private static Intent signIn(LoginActivityFirebase activity, String username, String password) {
        type(activity, R.id.etUsername, username);
        type(activity, R.id.etPassword, password);
        activity.findViewById(R.id.btnLogin).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void createAccount(String email, String password) {
        // On success this also signs the new user in, which the redirect and logout tests rely on;
        // callers that need an empty session sign out right after.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        idle();
    }

    /** The password column of a users or vendors row, as the app stored it. */
    private static String storedPassword(String table, String username) {
        // A fresh DatabaseHelper opens the same SQLite file the activities wrote. The table name
        // is concatenated into the SQL while the username is bound; callers pass only the literals
        // users or vendors.
        android.database.Cursor row = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT password FROM " + table + " WHERE username = ?", new String[]{username});
        // The boolean from moveToFirst is ignored, so a missing row makes getString throw rather
        // than return null.
        row.moveToFirst();
        String password = row.getString(0);
        row.close();
        return password;
    }

    private static Map<String, Object> doc(String collection, String id) {
        // getResult throws on an unfinished task, so the idle between get and getResult is
        // required; getData is null for a document that does not exist.
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection(collection).document(id).get();
        idle();
        return task.getResult().getData();
    }

    @Test
    public void coldStartDetectsLanguageOnceInitialisesServicesAndShowsLogin() {
        // The Application's onCreate has already run when the test starts, so the first-run flag
        // must be false and a language must be saved; the default of true makes a missing flag
        // fail the check.
        SharedPreferences prefs = app.getSharedPreferences("language_prefs", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("first_run_language_detection", true));
        assertNotNull(prefs.getString("language_key", null));
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        // Idling first lets queued start-up work log before the AdMob success line is searched
        // for.
        idle();
        assertTrue(ShadowLog.getLogsForTag("BelrivikApp").stream()
                .anyMatch(log -> log.msg.equals("AdMob SDK initialized successfully")));

        // A later start keeps the saved choice instead of detecting again.
        prefs.edit().putString("language_key", "pt").commit();
        // Re-running onCreate simulates a later start: the pt written just before must be kept and
        // must also become the JVM default Locale.
        app.onCreate();
        assertEquals("pt", prefs.getString("language_key", null));
        assertEquals("pt", java.util.Locale.getDefault().getLanguage());

        // The manifest's launcher intent must target the login screen. With nobody signed in, that
        // screen stays open with login enabled and starts nothing.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivityFirebase.class.getName(), launch.getComponent().getClassName());
        LoginActivityFirebase activity = Robolectric.buildActivity(LoginActivityFirebase.class, launch).setup().get();
        assertTrue(activity.findViewById(R.id.btnLogin).isEnabled());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registerCreatesAccountAndProfileThenReturnsToLogin() {
        LoginActivityFirebase loginScreen = login();
        // The link only records a start of RegisterActivity, since Robolectric does not launch
        // started activities, so the test builds that screen itself.
        loginScreen.findViewById(R.id.tvRegister).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(loginScreen).getNextStartedActivity().getComponent().getClassName());

        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("Por favor complete todos los campos", ShadowToast.getTextOfLatestToast());

        // A fresh email each run, because the Auth account and users rows persist between tests.
        String email = "reg" + System.nanoTime() + "@mail.com";
        type(activity, R.id.etEmail, email);
        type(activity, R.id.etPassword, "secret1");
        type(activity, R.id.etConfirmPassword, "secret2");
        activity.findViewById(R.id.btnRegister).performClick();
        // Both passwords are filled but differ, so the mismatch toast replaces the empty-fields
        // one.
        assertEquals("Las contraseñas no coinciden", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.etConfirmPassword, "secret1");
        activity.findViewById(R.id.btnRegister).performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivityFirebase.class.getName(), next.getComponent().getClassName());
        assertEquals("Registro exitoso", ShadowToast.getTextOfLatestToast());
        // Registration leaves the new user signed in, and that user's uid keys the users profile
        // document.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(email, doc("users", uid).get("email"));
        // The local row must differ from the typed password, yet checkUser accepts the typed one,
        // so the row holds a derived form that checkUser can verify.
        assertNotEquals("secret1", storedPassword("users", email));
        assertTrue(new DatabaseHelper(app).checkUser(email, "secret1"));

        FirebaseAuth.getInstance().signOut();
        Task<?> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");
        idle();
        assertTrue(signIn.isSuccessful());
    }

    @Test
    public void ownerSignsInWithPlainNameAndWrongPasswordIsRefused() {
        // The user types only the bare name. The account uses name plus a domain, so login must
        // resolve the name to this email, which Home then receives as USERNAME.
        String name = "ana" + System.nanoTime();
        String email = name + "@accounts.example";
        createAccount(email, "clave123");
        FirebaseAuth.getInstance().signOut();

        LoginActivityFirebase activity = login();
        // An empty password gives the fill-all-fields toast and starts nothing.
        assertNull(signIn(activity, name, ""));
        assertEquals("Por favor complete todos los campos", ShadowToast.getTextOfLatestToast());
        assertNull(signIn(activity, name, "mala123"));
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        // The button is enabled again after a wrong password, which the third signIn on this same
        // screen depends on.
        assertTrue(activity.findViewById(R.id.btnLogin).isEnabled());

        Intent home = signIn(activity, name, "clave123");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("OWNER", home.getStringExtra("USER_TYPE"));
        assertEquals(email, home.getStringExtra("USERNAME"));
        // UserPrefs keeps the name as typed, while the Home intent carries the resolved email.
        assertEquals(name, activity.getSharedPreferences("UserPrefs", 0).getString("username", null));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(email, doc("users", uid).get("email"));
    }

    @Test
    public void signedInUserGoesStraightToHome() {
        String email = "auto" + System.nanoTime() + "@mail.com";
        // createAccount leaves this user signed in, so opening login sends them to Home with their
        // email and finishes the login screen.
        createAccount(email, "clave123");

        LoginActivityFirebase activity = login();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(email, home.getStringExtra("USERNAME"));
        assertEquals("OWNER", home.getStringExtra("USER_TYPE"));
        assertTrue(activity.isFinishing());
    }

    /** The seller document as VendorCreationListener and VendorOrRaffleSuccessListener mode 0 write it. */
    private static String seedSeller(String raffleId, String password, boolean active) {
        String code = "v" + System.nanoTime() + "1";
        Map<String, Object> seller = new HashMap<>();
        seller.put("name", "Vendedor 1");
        seller.put("password", PasswordHasher.hash(code, password));
        seller.put("ticketRange", "0-9");
        seller.put("optionsPerTicket", 1);
        seller.put("isActive", active);
        seller.put("createdAt", Timestamp.now());
        seller.put("sales", 0);
        seller.put("totalAmount", 0.0);
        seller.put("raffleId", raffleId);
        seller.put("raffleOwner", "dueno@mail.com");
        seller.put("localRaffleId", raffleId);
        // The idle lets the set finish before the caller signs in against it.
        FirebaseFirestore.getInstance().collection("vendors").document(code).set(seller);
        idle();
        return code;
    }

    @Test
    public void sellerSignsInWithCloudDocumentAndInactiveSellerIsRefused() {
        Map<String, Object> raffle = new HashMap<>();
        raffle.put("username", "dueno@mail.com");
        raffle.put("name", "Gran Rifa GENERAL");
        raffle.put("organizer", "Dueño");
        raffle.put("price", "5000");
        raffle.put("date", "2030-01-01");
        raffle.put("lottery", "Lotería de Bogotá");
        // Twenty tickets, checked later on the local copy that sign-in creates.
        raffle.put("ticketCount", 20);
        Task<com.google.firebase.firestore.DocumentReference> added =
                FirebaseFirestore.getInstance().collection("raffles").add(raffle);
        idle();
        // The generated document id links the sellers seeded below to this raffle.
        String raffleId = added.getResult().getId();

        String inactive = seedSeller(raffleId, "Pw12ab34", false);
        LoginActivityFirebase refused = login();
        // Correct password but isActive false: refused with the deactivated toast, and the button
        // becomes usable again.
        assertNull(signIn(refused, inactive, "Pw12ab34"));
        assertEquals("Vendedor desactivado", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.findViewById(R.id.btnLogin).isEnabled());

        // A seller whose raffle document is gone is answered, and can try again.
        String orphan = seedSeller("rifaBorrada" + System.nanoTime(), "Pw12ab34", true);
        // Each case gets its own login screen, so the button state checked is that case's own.
        LoginActivityFirebase stuck = login();
        assertNull(signIn(stuck, orphan, "Pw12ab34"));
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        assertTrue(stuck.findViewById(R.id.btnLogin).isEnabled());

        String code = seedSeller(raffleId, "Pw12ab34", true);
        LoginActivityFirebase activity = login();
        Intent home = signIn(activity, code, "Pw12ab34");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("VENDOR", home.getStringExtra("USER_TYPE"));
        assertEquals(code, home.getStringExtra("USERNAME"));
        assertEquals("Vendedor 1", home.getStringExtra("VENDOR_NAME"));
        assertEquals("dueno@mail.com", home.getStringExtra("VENDOR_OWNER"));
        assertEquals("0-9", home.getStringExtra("TICKET_RANGE"));
        assertEquals(raffleId, home.getStringExtra("FIREBASE_RAFFLE_ID"));
        // Sign-in copies the raffle into SQLite and passes its row id. The stored name lacks the
        // GENERAL suffix of the cloud name, and the ticket count of 20 is kept.
        Raffle local = activity.database.getRaffleById(home.getLongExtra("VENDOR_RAFFLE_ID", -1));
        assertEquals("Gran Rifa", local.getRaffleName());
        assertEquals(20, local.getTicketCount());
        // The seller is also written to the local vendors table, with a stored password that
        // differs from the typed one but that checkVendor accepts.
        assertTrue(activity.database.checkVendor(code, "Pw12ab34"));
        assertNotEquals("Pw12ab34", storedPassword("vendors", code));
    }

    @Test
    public void sellerWithoutCloudDocumentSignsInFromLocalTable() {
        String code = "v" + System.nanoTime();
        DatabaseHelper db = new DatabaseHelper(app);
        // No vendors document exists for this code, so sign-in must rely on the seller and raffle
        // rows added here.
        long raffleId = db.addRaffle("dueno", "Rifa - Vendedor 2", "Dueño", "1000", "2030-01-01", "Lotería", 10);
        db.addVendor(code, "Local123", "Vendedor 2", raffleId, "dueno");

        assertNull(signIn(login(), code, "otra"));
        assertEquals("Usuario o contraseña incorrectos", ShadowToast.getTextOfLatestToast());

        // A new login screen per attempt, so the refused attempt's state does not carry over.
        Intent home = signIn(login(), code, "Local123");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("VENDOR", home.getStringExtra("USER_TYPE"));
        assertEquals(raffleId, home.getLongExtra("VENDOR_RAFFLE_ID", -1));
        assertEquals("Vendedor 2", home.getStringExtra("VENDOR_NAME"));
        assertEquals("dueno", home.getStringExtra("VENDOR_OWNER"));

        // A seller stored before passwords were hashed signs in once the database is upgraded.
        String old = code + "0";
        android.database.sqlite.SQLiteDatabase file = db.getWritableDatabase();
        // Raw SQL keeps the password as plain text, bypassing addVendor.
        file.execSQL("INSERT INTO vendors (username, password, vendor_name, raffle_id, owner_username) VALUES (?, 'Viejo123', 'Vendedor 3', ?, 'dueno')",
                new Object[]{old, raffleId});
        // Setting the file's version to 6 makes the next DatabaseHelper open see an older file and
        // upgrade it; closing first releases the open handle. After sign-in with the plain
        // password, the row no longer holds it.
        file.setVersion(6);
        db.close();
        assertEquals(HomeActivity.class.getName(), signIn(login(), old, "Viejo123").getComponent().getClassName());
        assertNotEquals("Viejo123", storedPassword("vendors", old));
    }

    private static HomeActivity home(Intent extras) {
        // setClass changes and returns the passed intent itself, so the caller's intent is left
        // pointing at HomeActivity.
        return Robolectric.buildActivity(HomeActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
    }

    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        // Null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeMenuOpensEachScreenWithItsExtras() {
        String owner = "owner" + System.nanoTime() + "@mail.com";
        HomeActivity activity = home(new Intent().putExtra("USERNAME", owner).putExtra("USER_TYPE", "OWNER"));
        assertEquals("Bienvenido, " + owner, ((TextView) activity.findViewById(R.id.tvWelcome)).getText().toString());

        // Each tap pops one started intent, so every check reads the screen opened by the tap just
        // before it, with the owner's name forwarded.
        Intent create = tap(activity, R.id.cardCreateRaffle);
        assertEquals(CreateRaffleActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(owner, create.getStringExtra("USERNAME"));
        Intent mine = tap(activity, R.id.cardMyRaffles);
        assertEquals(MyRafflesActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals("OWNER", mine.getStringExtra("USER_TYPE"));
        Intent reports = tap(activity, R.id.cardReports);
        assertEquals(SelectRaffleReportActivity.class.getName(), reports.getComponent().getClassName());
        assertEquals(owner, reports.getStringExtra("USERNAME"));
        Intent draw = tap(activity, R.id.cardSorteo);
        assertEquals(SorteoActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals(owner, draw.getStringExtra("USERNAME"));

        // The raffle row whose count, name and price the seller's grid must carry.
        long raffleId = new DatabaseHelper(app).addRaffle("dueno", "Rifa - Vendedor 1", "Dueño", "2000", "2030-02-02", "Lotería", 10);
        HomeActivity seller = home(new Intent().putExtra("USERNAME", "v123456").putExtra("USER_TYPE", "VENDOR")
                .putExtra("VENDOR_NAME", "Vendedor 1").putExtra("VENDOR_RAFFLE_ID", raffleId)
                .putExtra("TICKET_RANGE", "0-9").putExtra("FIREBASE_RAFFLE_ID", "AbCdEfGhIjKlMnOpQrSt"));
        // For a seller, the My Raffles card opens the ticket grid of the assigned raffle. Count,
        // name and price come from the local row; range and cloud id pass through unchanged.
        Intent grid = tap(seller, R.id.cardMyRaffles);
        assertEquals(TicketGridActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(raffleId, grid.getLongExtra("RAFFLE_ID", -1));
        assertEquals(10, grid.getIntExtra("TICKET_COUNT", 0));
        assertEquals("Rifa - Vendedor 1", grid.getStringExtra("RAFFLE_NAME"));
        assertEquals("2000", grid.getStringExtra("PRICE"));
        assertEquals("VENDOR", grid.getStringExtra("USER_TYPE"));
        assertEquals("0-9", grid.getStringExtra("TICKET_RANGE"));
        assertEquals("AbCdEfGhIjKlMnOpQrSt", grid.getStringExtra("FIREBASE_RAFFLE_ID"));

        // Without VENDOR_RAFFLE_ID the card opens nothing and a toast asks the seller to sign out
        // and back in.
        HomeActivity lost = home(new Intent().putExtra("USERNAME", "v654321").putExtra("USER_TYPE", "VENDOR"));
        assertNull(tap(lost, R.id.cardMyRaffles));
        assertEquals("Error: No se encontró la rifa asignada. Por favor cierre sesión y vuelva a ingresar.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeLanguageChoiceIsSavedAndLogoutClearsSession() {
        HomeActivity activity = home(new Intent().putExtra("USERNAME", "lang@mail.com").putExtra("USER_TYPE", "OWNER"));
        // The language card opens a dialog; choosing Portuguese saves pt and dismisses the dialog.
        activity.findViewById(R.id.cardLanguage).performClick();
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        languages.findViewById(R.id.layout_lang_pt).performClick();
        idle();
        assertEquals("pt", app.getSharedPreferences("language_prefs", 0).getString("language_key", null));
        assertFalse(languages.isShowing());

        // Leaves a Firebase user signed in, so the test can see that logout clears it.
        createAccount("out" + System.nanoTime() + "@mail.com", "clave123");
        HomeActivity signedIn = home(new Intent().putExtra("USERNAME", "out@mail.com").putExtra("USER_TYPE", "OWNER"));
        signedIn.findViewById(R.id.cardLogout).performClick();
        // Logout asks for confirmation, and only the positive button ends the session.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(signedIn).getNextStartedActivity();
        assertEquals(LoginActivityFirebase.class.getName(), next.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to a screen of
        // the ended session.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(signedIn.getSharedPreferences("UserPrefs", 0).getString("username", null));
        assertTrue(signedIn.isFinishing());
    }

    @Test
    public void soldTicketMessageShowsNotificationThatOpensHome() {
        Bundle data = new Bundle();
        data.putString("type", "ticket_sold");
        data.putString("raffleId", "R1");
        data.putString("ticketNumber", "7");
        data.putString("buyerName", "Luis");
        // A RemoteMessage built from a Bundle is handed straight to onMessageReceived as a data
        // message, without any Firebase delivery.
        Robolectric.setupService(NotificationService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Boleto Vendido", shadowOf(shown).getContentTitle().toString());
        // The text combines ticketNumber and buyerName from the message data.
        assertEquals("El boleto #7 fue vendido por Luis", shadowOf(shown).getContentText().toString());
        // The content intent opens Home and carries the message data as extras.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra("ticketNumber"));
        // A second message, while the first notification is still untapped, opens with its own data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        data.putString("ticketNumber", "8");
        Robolectric.setupService(NotificationService.class).onMessageReceived(new RemoteMessage(data));
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // Removing every non-digit leaves 7 or 8. It must equal the ticketNumber extra of that
            // notification's own intent, so neither tap opens with the other message's data.
            String number = shadowOf(n).getContentText().toString().replaceAll("\\D", "");
            assertEquals(number, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("ticketNumber"));
        }
        // Two notifications remain, so the second did not replace the first.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());

        // The tap carries no USERNAME: Home takes the session saved at sign-in.
        app.getSharedPreferences("UserPrefs", 0).edit().putString("username", "ana@mail.com").commit();
        // The tap intent is used as delivered, with no USERNAME extra.
        HomeActivity opened = home(tap);
        assertEquals("Bienvenido, ana@mail.com", ((TextView) opened.findViewById(R.id.tvWelcome)).getText().toString());
    }

    @Test
    public void ratingPromptComesAfterItsIntervalAndStarsLeadToTheStore() {
        SharedPreferences prefs = app.getSharedPreferences("RatingPrefs", Context.MODE_PRIVATE);
        // Times are set relative to now: week is 604800000 ms, and week / 2 is three and a half
        // days.
        long week = TimeUnit.DAYS.toMillis(7), now = System.currentTimeMillis();
        // A first launch three and a half days ago is too recent for a prompt.
        prefs.edit().putLong("first_launch", now - week / 2).commit();
        home(owner);
        // The first launch is long enough ago, but a prompt three and a half days back keeps the
        // next one away, so neither of the two openings shows a dialog.
        prefs.edit().putLong("first_launch", now - 2 * week).putLong("last_prompt_time", now - week / 2).commit();
        home(owner);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A last prompt a full week ago brings the dialog, so the re-prompt gap lies above 3.5
        // days and at most 7.
        prefs.edit().putLong("last_prompt_time", now - week).commit();
        HomeActivity activity = home(owner);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView send = dialog.findViewById(R.id.btn_submit_rating);
        assertEquals("Enviar", send.getText().toString());
        // Send stays disabled until a star is chosen.
        assertFalse(send.isEnabled());
        dialog.findViewById(R.id.star3).performClick();
        assertTrue(send.isEnabled());
        // Three stars open the store through a market: URI, close the dialog and set has_rated,
        // which keeps later openings from asking again.
        send.performClick();
        idle();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.belrivik.rifas", store.getDataString());
        assertTrue(prefs.getBoolean("has_rated", false));

        // Four or five stars ask Play for the review card; with no Play Store here it fails to the store page.
        prefs.edit().putBoolean("has_rated", false).putLong("last_prompt_time", 0).commit();
        HomeActivity fan = home(owner);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        again.findViewById(R.id.star5).performClick();
        again.findViewById(R.id.btn_submit_rating).performClick();
        idle();
        // The failed review request is logged under RatingManager before the store page opens as a
        // fallback.
        assertTrue(ShadowLog.getLogsForTag("RatingManager").stream().anyMatch(log -> log.msg.equals("Error requesting review flow")));
        assertEquals("market://details?id=com.belrivik.rifas", shadowOf(fan).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateCheckShowsRequiredOrOptionalUpdateThatOpensTheStore() {
        // Home sets its defaults and asks for a fetch in onCreate; the values (version code 1 here) are in before it completes.
        ActivityController<HomeActivity> opening = Robolectric.buildActivity(HomeActivity.class, new Intent(owner).setClass(app, HomeActivity.class)).create();
        // Set between create and start so these values are in place when the fetch started in
        // onCreate completes. Forcing enabled with min_version_code 2 yields the required dialog.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("force_update_enabled", true, "min_version_code", 2L));
        HomeActivity activity = opening.start().postCreate(null).resume().visible().get();
        AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Actualización Requerida", ((TextView) required.findViewById(R.id.tv_update_title)).getText().toString());
        // The Later button is hidden, so the required update cannot be put off.
        assertEquals(View.GONE, required.findViewById(R.id.btn_later).getVisibility());
        // Update opens the https store page and finishes Home, so the app cannot be used without
        // updating.
        required.findViewById(R.id.btn_update).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.belrivik.rifas", store.getDataString());
        assertTrue(activity.isFinishing());

        opening = Robolectric.buildActivity(HomeActivity.class, new Intent(owner).setClass(app, HomeActivity.class)).create();
        // Raising latest_version_code to 2 yields the optional dialog instead.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("latest_version_code", 2L));
        HomeActivity later = opening.start().postCreate(null).resume().visible().get();
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nueva Versión Disponible", ((TextView) optional.findViewById(R.id.tv_update_title)).getText().toString());
        TextView notNow = optional.findViewById(R.id.btn_later);
        assertEquals(View.VISIBLE, notNow.getVisibility());
        assertEquals("Más tarde", notNow.getText().toString());
        // Later only dismisses the dialog; Home keeps running.
        notNow.performClick();
        assertFalse(optional.isShowing());
        assertFalse(later.isFinishing());
    }

    @Test
    public void notificationPromptTwoSecondsAfterHomeAsksForThePermission() {
        HomeActivity activity = home(owner);
        // One second in, no dialog yet; after the second second the prompt shows, so its delay is
        // over one second and at most two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notificaciones", shadowOf(prompt).getTitle().toString());
        assertEquals("Más tarde", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Activar", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Activar asks for POST_NOTIFICATIONS through the activity.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Once granted, Home no longer asks.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        home(owner);
        // With the permission granted, a new Home waits the full two seconds and the latest dialog
        // is still the earlier prompt, so no new one was shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sellerWhosePasswordChangedAfterSignInIsSentBackToLogin() {
        String code = seedSeller("AbCdEfGhIjKlMnOpQrSt", "Pw12ab34", true);
        // The sign-in time, one minute ago, is stored in vendor_session where Home reads it.
        long signedIn = System.currentTimeMillis() - 60_000;
        SharedPreferences session = app.getSharedPreferences("vendor_session", Context.MODE_PRIVATE);
        session.edit().putString("vendor_username", code).putLong("login_timestamp", signedIn).commit();
        Intent seller = new Intent().putExtra("USERNAME", code).putExtra("USER_TYPE", "VENDOR")
                .putExtra("VENDOR_NAME", "Vendedor 1").putExtra("VENDOR_OWNER", "dueno@mail.com").putExtra("VENDOR_RAFFLE_ID", 1L)
                .putExtra("TICKET_RANGE", "0-9").putExtra("FIREBASE_RAFFLE_ID", "AbCdEfGhIjKlMnOpQrSt");
        Map<String, Object> change = new HashMap<>();
        change.put("password", "Nueva123");
        // This first change is dated a minute before the sign-in, so Home must ignore it, as the
        // checks that follow show.
        change.put("passwordChangedAt", new Timestamp(new Date(signedIn - 60_000)));
        FirebaseFirestore.getInstance().collection("vendors").document(code).update(change);
        HomeActivity stays = home(seller);
        // The idle lets Home's read of the vendors document complete before the checks.
        idle();
        assertNull(shadowOf(stays).getNextStartedActivity());
        assertFalse(stays.isFinishing());

        // The owner changes the password again (as VendorUpdateDialogListener writes it), now after the sign-in.
        change.put("passwordChangedAt", Timestamp.now());
        // Now passwordChangedAt is later than login_timestamp, which must end the session.
        FirebaseFirestore.getInstance().collection("vendors").document(code).update(change);
        HomeActivity activity = home(seller);
        idle();
        // Home shows the password-changed toast and returns to login with a cleared back stack.
        assertEquals("Su contraseña ha sido actualizada. Por favor inicie sesión nuevamente.", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivityFirebase.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(activity.isFinishing());
        // Logging the seller out resets login_timestamp, read back here as 0.
        assertEquals(0, session.getLong("login_timestamp", 0));
    }
}
