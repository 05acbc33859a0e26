/*
 * Robolectric tests that drive SimpleSyncService, TicketGridActivity, LoginActivityFirebase,
 * HomeActivity and the buyer form against the FirebaseFirestore instance. They check that the
 * local ticket JSON in DatabaseHelper and the Firestore documents agree. Each test makes a raffle
 * with newRaffle, uploads it, acts as another device, the web or a seller, then calls settle
 * before asserting. settle depends on two things: the thread snapshot taken in setUp and the grids
 * list that open fills.
 */
package com.belrivik.rifas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.belrivik.rifas.firebase.SimpleSyncService;
import com.belrivik.rifas.firebase.SyncCallback;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/** Cloud sync between the owner and the sellers through Firestore (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private Application app;
    private DatabaseHelper db;
    private FirebaseFirestore fs;
    /**
     * Threads alive before the test, which settle does not wait for.
     */
    private Set<Thread> threadsBefore;
    /**
     * Every grid opened through open, whose sync executors settle drains.
     */
    private final List<TicketGridActivity> grids = new ArrayList<>();
    /**
     * Password given to every cloud seller and used to sign in.
     */
    private static final String PW = "Clave123";

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
        fs = FirebaseFirestore.getInstance();
        // Taken after the Firestore instance exists, so its own threads are not treated as app
        // workers.
        threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    @Test
    public void newRaffleIsUploadedAndReuploadKeepsOtherDevicesFields() throws Exception {
        // A nanoTime suffix keeps each owner unique, so the later query by username only sees this
        // raffle.
        String owner = "ana" + System.nanoTime();
        long id = newRaffle(owner, "Rifa Escolar", "Org", 10);
        String rid = upload(owner, id);

        DocumentSnapshot raffle = get(fs.collection("raffles").document(rid).get());
        assertEquals("Rifa Escolar", raffle.getString("name"));
        // One ticket document per local ticket, 10 here.
        assertEquals(10, get(fs.collection("raffles").document(rid).collection("tickets").get()).size());

        // Another device records a payment and an annotation on ticket 03.
        Ticket paid = sale(3, "Luis");
        paid.setPayment("Efectivo");
        paid.setAnnotation("paga el viernes");
        // Pushing straight to the document stands in for another device's write.
        new SimpleSyncService(app).pushTicket(rid, paid);
        // The owner adds a picture to the raffle afterwards.
        File image = new File(app.getFilesDir(), "rifa.jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // The stored file path is what the next sync picks up for upload.
        db.updateRaffleImage(id, image.getPath());
        settle();

        // The upload runs again (share screen): same document, the other device's fields stay,
        // the picture is uploaded.
        String[] again = new String[1];
        new SimpleSyncService(app).syncRaffle(owner, id, callback(again));
        settle();
        // Getting the same id back shows syncRaffle reuses the stored document instead of adding
        // one.
        assertEquals(rid, again[0]);
        // These fields were written only by the other device, so they prove the re-upload merged
        // instead of overwriting.
        assertEquals("paga el viernes", ticketDoc(rid, "03").getString("annotation"));
        assertEquals("Efectivo", ticketDoc(rid, "03").getString("payment"));
        assertNotNull(get(fs.collection("raffles").document(rid).get()).getString("imageUrl"));
        // Exactly one document for the owner confirms no duplicate raffle was created.
        assertEquals(1, get(fs.collection("raffles").whereEqualTo("username", owner).get()).size());
    }

    @Test
    public void saleOnAnotherDeviceReachesOpenGrid() throws Exception {
        String owner = "ana" + System.nanoTime();
        long id = newRaffle(owner, "Rifa Barrio", "Org", 10);
        String rid = upload(owner, id);
        // The grid has to stay open because its listener is what copies remote changes into the
        // local JSON.
        ActivityController<TicketGridActivity> grid = openGrid(id, owner);

        Ticket sold = sale(4, "Marta");
        sold.setAnnotation("llamar antes");
        new SimpleSyncService(app).pushTicket(rid, sold);
        settle();

        // The remote sale of ticket 4 has to reach the local copy while the grid is open.
        assertTrue(localTicket(id, 4).isSold());
        assertEquals("Marta", localTicket(id, 4).getBuyerName());
        assertEquals("llamar antes", localTicket(id, 4).getAnnotation());
        grid.pause().stop().destroy();
    }

    @Test
    public void webPaymentsAndReleaseReachOpenGrid() throws Exception {
        String owner = "ana" + System.nanoTime();
        long id = newRaffle(owner, "Rifa Plaza", "Org", 10);
        String rid = upload(owner, id);
        ActivityController<TicketGridActivity> grid = openGrid(id, owner);
        // Ticket documents use the two-digit display number as their id.
        DocumentReference doc = fs.collection("raffles").document(rid).collection("tickets").document("04");

        // The web sells ticket 04 with its payments as a list.
        Map<String, Object> payment = new HashMap<>(Map.of("amount", 4.0, "paymentType", "Efectivo", "timestamp", 1L));
        // paymentHistory arrives as a list of plain maps, which the grid has to turn into
        // payments; merge keeps the ticket's other fields.
        doc.set(new HashMap<>(Map.of("sold", true, "buyerName", "Marta", "buyerPhone", "555", "paymentHistory", List.of(payment))), com.google.firebase.firestore.SetOptions.merge());
        settle();
        assertEquals(1, localTicket(id, 4).getPaymentHistory().size());
        assertEquals(4.0, localTicket(id, 4).getPaymentHistory().get(0).getAmount(), 0.001);

        // The web releases it again.
        doc.set(new HashMap<>(Map.of("sold", false, "reserved", false, "buyerName", "", "buyerPhone", "")), com.google.firebase.firestore.SetOptions.merge());
        settle();
        // The release writes sold false and empty buyer fields, and the local ticket has to
        // follow.
        assertFalse(localTicket(id, 4).isSold());
        assertEquals("", localTicket(id, 4).getBuyerName());
        grid.pause().stop().destroy();
    }

    @Test
    public void raffleOnlyInCloudOpensWithItsSoldTickets() throws Exception {
        String owner = "ana" + System.nanoTime();
        long id = newRaffle(owner, "Rifa Lejana", "Org", 10);
        String rid = upload(owner, id);
        new SimpleSyncService(app).pushTicket(rid, sale(6, "Nora"));
        settle();
        // After deletion the raffle exists only in Firestore.
        db.deleteRaffle(id); // this phone has no copy
        // Only the Firestore id is given, with no RAFFLE_ID, so the grid has to fetch the raffle.
        TicketGridActivity first = Robolectric.buildActivity(TicketGridActivity.class, new Intent(app, TicketGridActivity.class)
                .putExtra("FIREBASE_RAFFLE_ID", rid).putExtra("USERNAME", owner).putExtra("USER_TYPE", "OWNER")).create().start().resume().get();

        // The grid reopens on its local copy: the restarted screen loads it at once.
        for (int i = 0; i < 50 && shadowOf(first).peekNextStartedActivity() == null; i++) {
            // One main-looper task at a time, up to 50, until the grid starts its replacement
            // screen, and the bound ends the loop if it never does.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The restarted grid carries the new local id, and -1 marks an absent extra.
        long localId = shadowOf(first).getNextStartedActivity().getLongExtra("RAFFLE_ID", -1);
        assertEquals("Rifa Lejana", db.getRaffleById(localId).getRaffleName());
        // The tickets have to be stored before the new screen reads them.
        assertNotNull("tickets stored before the grid reopens", db.getRaffleTickets(localId));
        assertEquals("Nora", localTicket(localId, 6).getBuyerName());
    }

    @Test
    public void sellerSigningInGetsRaffleFromCloudOnce() throws Exception {
        String owner = "ana" + System.nanoTime();
        // The " - GENERAL" suffix marks the raffle that collects every seller's tickets.
        long ownerId = newRaffle(owner, "Rifa Feria - GENERAL", "Org", 10);
        String rid = upload(owner, ownerId);
        new SimpleSyncService(app).pushTicket(rid, sale(2, "Rosa"));
        db.deleteRaffle(ownerId); // the seller's phone has no copy
        // The seller is tied to this raffle's Firestore id, which the sign-in has to follow.
        String code = sellerInCloud(owner, rid);

        Intent home = homeIntent(signIn(code, PW));
        // -1 would mean sign-in opened Home without a local raffle for the seller.
        long localId = home.getLongExtra("VENDOR_RAFFLE_ID", -1);
        assertEquals("VENDOR", home.getStringExtra("USER_TYPE"));
        assertEquals(rid, home.getStringExtra("FIREBASE_RAFFLE_ID"));
        assertEquals(owner, db.getRaffleById(localId).getUsername());
        // The id mapping is stored under the owner's name, not the seller code.
        assertEquals(rid, raffleDocId(owner, localId));
        // ticketRange "0-4" keeps tickets 0 to 4 of the 10, so the seller's copy holds 5.
        assertEquals(5, tickets(localId).size());
        assertTrue(localTicket(localId, 2).isSold());
        assertEquals("Rosa", localTicket(localId, 2).getBuyerName());

        // Signing in again reuses the same local raffle.
        assertEquals(localId, homeIntent(signIn(code, PW)).getLongExtra("VENDOR_RAFFLE_ID", -1));
        // A second sign-in has to find the existing copy, so the owner still has a single local
        // raffle.
        assertEquals(1, db.getUserRaffles(owner).size());
    }

    @Test
    public void generalRaffleFollowsSellersAndPushesToThem() throws Exception {
        String owner = "ana" + System.nanoTime();
        // ids[0] is the general raffle and ids[1] the seller raffle.
        long[] ids = generalWithSellerRaffle(owner);
        String sellerRid = raffleDocId(owner, ids[1]);
        // The seller belongs to the general raffle, while sales go to the seller raffle.
        String code = sellerInCloud(owner, raffleDocId(owner, ids[0]));
        // The seller's phone grid stays open so the owner's sale can reach it.
        ActivityController<TicketGridActivity> sellerPhone = openSellerGrid(homeIntent(signIn(code, PW)));
        ActivityController<TicketGridActivity> grid = openGrid(ids[0], owner);

        // A sale in the seller's raffle shows in the general one.
        new SimpleSyncService(app).pushTicket(sellerRid, sale(2, "Rosa"));
        // After this, the general grid should have copied the seller raffle's sale.
        settle();
        assertTrue(localTicket(ids[0], 2).isSold());
        assertEquals("Rosa", localTicket(ids[0], 2).getBuyerName());
        // Ticket 2 is below 5, so generalWithSellerRaffle labelled it "Vendedor 1".
        assertEquals("Vendedor 1", localTicket(ids[0], 2).getVendorName());

        // The owner sells ticket 01 in the general grid: the seller's raffle and phone get it.
        sell(grid.get(), 1, "Pedro");
        // The sale made in the general grid has to be copied into the seller raffle locally, in
        // Firestore and on the seller's phone grid.
        assertTrue(localTicket(ids[1], 1).isSold());
        assertEquals("Pedro", localTicket(ids[1], 1).getBuyerName());
        assertEquals("Pedro", ticketDoc(sellerRid, "01").getString("buyerName"));
        assertEquals("Pedro", localTicket(sellerPhone.get().raffleId, 1).getBuyerName());
        grid.pause().stop().destroy();
        sellerPhone.pause().stop().destroy();
    }

    @Test
    public void sellerSaleOnOwnPhoneKeepsSellerInGeneralReport() throws Exception {
        String owner = "ana" + System.nanoTime();
        long[] ids = generalWithSellerRaffle(owner);
        String generalRid = raffleDocId(owner, ids[0]);
        String code = sellerInCloud(owner, generalRid);
        ActivityController<TicketGridActivity> sellerPhone = openSellerGrid(homeIntent(signIn(code, PW)));
        // Ticket 01 sold in full through the buyer form.
        TicketGridActivity phone = sellerPhone.get();
        ((GridView) phone.findViewById(R.id.grid_view)).performItemClick(null, 1, 1);
        // Tapping position 1 starts the buyer form for result, and its intent is reused to build
        // the form.
        Intent formIntent = shadowOf(phone).getNextStartedActivityForResult().intent;
        BuyerFormActivity form = Robolectric.buildActivity(BuyerFormActivity.class, formIntent).setup().get();
        form.nameInput.setText("Rosa Peña");
        form.findViewById(R.id.btnSavePurchase).performClick();
        // Robolectric does not hand results between activities, so the form's result is passed
        // back to the grid here.
        shadowOf(phone).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        settle();
        // The general document receives the seller's sale with the seller's name.
        assertEquals("Rosa Peña", ticketDoc(generalRid, "01").getString("buyerName"));
        assertEquals("Vendedor 1", ticketDoc(generalRid, "01").getString("vendorName"));

        // The owner opens the GENERAL raffle, then its report.
        ActivityController<TicketGridActivity> grid = openGrid(ids[0], owner);
        RaffleReportActivity report = Robolectric.buildActivity(RaffleReportActivity.class, new Intent(app, RaffleReportActivity.class)
                .putExtra("RAFFLE_ID", ids[0]).putExtra("RAFFLE_NAME", "Rifa Feria - GENERAL")).setup().get();
        // A single vendor shows: "Vendedor 1" with one ticket at the price "10" given in
        // newRaffle.
        assertEquals(1, report.vendorReports.size());
        VendorReport seller = report.vendorReports.get(0);
        assertEquals("Vendedor 1|1|10.0", seller.vendorName + "|" + seller.ticketCount + "|" + seller.totalPayment);
        grid.pause().stop().destroy();
        sellerPhone.pause().stop().destroy();
    }

    @Test
    public void webLoadRequestIsAnswered() throws Exception {
        String owner = "ana" + System.nanoTime();
        long id = newRaffle(owner, "Rifa Club", "Org", 10);
        String rid = upload(owner, id);
        List<Ticket> list = tickets(id);
        // Index 5 is ticket 5, because newRaffle numbers tickets from 0.
        list.get(5).setSold(true);
        list.get(5).setBuyerName("Elena");
        // The sale is written only to the local database, so Firestore still shows ticket 05
        // unsold.
        db.updateRaffleTickets(id, new Gson().toJson(list)); // sold while offline
        ActivityController<TicketGridActivity> grid = openGrid(id, owner);

        // The pending request should be answered by the open grid's load-request listener.
        requestLoad(rid);

        // "completed" shows the request was served, and the pushed document uses the field isSold.
        assertEquals("completed", get(loadRequest(rid).get()).getString("status"));
        assertEquals("Elena", ticketDoc(rid, "05").getString("buyerName"));
        assertEquals(Boolean.TRUE, ticketDoc(rid, "05").getBoolean("isSold"));
        grid.pause().stop().destroy();
    }

    @Test
    public void listenersStopWhenGridsClose() throws Exception {
        String owner = "ana" + System.nanoTime();
        long[] ids = generalWithSellerRaffle(owner);
        String generalRid = raffleDocId(owner, ids[0]);
        String code = sellerInCloud(owner, generalRid);
        ActivityController<TicketGridActivity> sellerGrid = openSellerGrid(homeIntent(signIn(code, PW)));
        // Captured while the seller grid is open, for comparison after it closes.
        CharSequence stats = sellerGrid.get().getSupportActionBar().getSubtitle();
        sellerGrid.pause().stop().destroy();
        // The general grid is opened and closed at once, so its listeners should be gone.
        openGrid(ids[0], owner).pause().stop().destroy();

        // Both the seller raffle and the general raffle change only after every grid has closed.
        new SimpleSyncService(app).pushTicket(raffleDocId(owner, ids[1]), sale(3, "Rosa"));
        new SimpleSyncService(app).pushTicket(generalRid, sale(4, "Rosa"));
        // A change to the seller's sales count would alter the subtitle if a listener were still
        // attached.
        fs.collection("raffles").document(generalRid).collection("vendors").document(code).update("sales", 5);
        requestLoad(generalRid);

        // Neither remote sale may reach a local copy after the grids have closed.
        assertFalse(localTicket(ids[0], 3).isSold());
        assertFalse(localTicket(ids[0], 4).isSold());
        assertFalse(localTicket(sellerGrid.get().raffleId, 4).isSold());
        // With no listener left, the request stays pending.
        assertEquals("pending", get(loadRequest(generalRid).get()).getString("status"));
        assertEquals(stats, sellerGrid.get().getSupportActionBar().getSubtitle());
    }

    // ---------------------------------------------------------------------------------------

    private long newRaffle(String owner, String name, String organizer, int count) {
        // Every raffle gets price "10" and the same date and lottery; only the name, organizer and
        // count vary.
        long id = db.addRaffle(owner, name, organizer, "10", "2030-01-01", "Loteria", count);
        List<Ticket> tickets = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Numbers start at 0 with two-digit display numbers, for example 3 becomes "03".
            tickets.add(new Ticket(i, String.format("%02d", i)));
        }
        db.updateRaffleTickets(id, new Gson().toJson(tickets));
        return id;
    }

    /** Uploads the raffle as the create screen does and returns its Firestore id. */
    private String upload(String owner, long id) throws Exception {
        String[] rid = new String[1];
        // createRaffle reports the new document id through the callback, which settle lets finish.
        new SimpleSyncService(app).createRaffle(owner, db.getRaffleById(id), callback(rid));
        settle();
        // A null means the callback never ran.
        assertNotNull(rid[0]);
        return rid[0];
    }

    private static SyncCallback callback(String[] out) {
        // out[0] holds the last outcome, either the document id or the error text after "error: ".
        return new SyncCallback() {
            @Override
            public void onSuccess(String documentId) {
                out[0] = documentId;
            }

            @Override
            public void onError(String error) {
                out[0] = "error: " + error;
            }
        };
    }

    /** An uploaded GENERAL raffle (tickets 00-09) and its uploaded seller raffle (00-04). */
    private long[] generalWithSellerRaffle(String owner) throws Exception {
        // The general raffle holds tickets 0 to 9 and the seller raffle tickets 0 to 4.
        long general = newRaffle(owner, "Rifa Feria - GENERAL", "Org", 10);
        long seller = newRaffle(owner, "Rifa Feria - Vendedor 1", "Vendedor 1", 5);
        for (long id : new long[]{general, seller}) {
            List<Ticket> list = tickets(id);
            // Tickets below 5 go to "Vendedor 1" and the rest to "Vendedor 2", so every ticket of
            // the seller raffle belongs to seller 1.
            for (Ticket t : list) t.setVendorName(t.getNumber() < 5 ? "Vendedor 1" : "Vendedor 2");
            db.updateRaffleTickets(id, new Gson().toJson(list));
            // Each upload stores its raffle's document id in the raffle_ids preferences.
            upload(owner, id);
        }
        return new long[]{general, seller};
    }

    /** Seller 1 (tickets 0-4) of the cloud raffle, as the create screen saves sellers. */
    private String sellerInCloud(String owner, String rid) {
        // A nanoTime code keeps the seller documents of different tests apart.
        String code = "v" + System.nanoTime();
        Map<String, Object> vendor = new HashMap<>();
        vendor.put("name", "Vendedor 1");
        vendor.put("password", PW);
        vendor.put("ticketRange", "0-4");
        vendor.put("isActive", true);
        vendor.put("sales", 0);
        vendor.put("totalAmount", 0.0);
        vendor.put("raffleId", rid);
        vendor.put("raffleOwner", owner);
        // The same seller map goes under the raffle and into the top-level vendors collection, the
        // two places the create screen writes.
        fs.collection("raffles").document(rid).collection("vendors").document(code).set(vendor);
        fs.collection("vendors").document(code).set(vendor);
        return code;
    }

    private LoginActivityFirebase signIn(String code, String password) throws Exception {
        // Signing out first stops an earlier test's session from being reused.
        FirebaseAuth.getInstance().signOut();
        LoginActivityFirebase login = Robolectric.buildActivity(LoginActivityFirebase.class).setup().get();
        login.usernameField.setText(code);
        login.passwordField.setText(password);
        login.loginButton.performClick();
        // settle lets the Firebase sign-in and the cloud raffle download finish before Home is
        // checked.
        settle();
        return login;
    }

    private static Intent homeIntent(Activity login) {
        // Null here would fail in the next line, meaning the login never started another screen.
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    /** Opens the seller's grid from Home ("Mis rifas"). */
    private ActivityController<TicketGridActivity> openSellerGrid(Intent home) throws Exception {
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Tapping the "Mis rifas" card starts the grid, whose intent open then uses.
        homeActivity.findViewById(R.id.cardMyRaffles).performClick();
        return open(shadowOf(homeActivity).getNextStartedActivity());
    }

    /** Opens the owner's grid with the extras "Mis rifas" sends. */
    private ActivityController<TicketGridActivity> openGrid(long id, String owner) throws Exception {
        Raffle r = db.getRaffleById(id);
        // Same extras the "Mis rifas" list sends for an owner.
        return open(new Intent(app, TicketGridActivity.class)
                .putExtra("RAFFLE_ID", r.getId()).putExtra("TICKET_COUNT", r.getTicketCount())
                .putExtra("RAFFLE_NAME", r.getRaffleName()).putExtra("ORGANIZER", r.getOrganizer())
                .putExtra("PRICE", r.getPrice()).putExtra("DATE", r.getDate())
                .putExtra("LOTTERY", r.getLottery()).putExtra("USERNAME", owner).putExtra("USER_TYPE", "OWNER"));
    }

    private ActivityController<TicketGridActivity> open(Intent intent) throws Exception {
        // setup runs create, start and resume, and the grid is recorded so settle waits on its
        // executor.
        ActivityController<TicketGridActivity> c = Robolectric.buildActivity(TicketGridActivity.class, intent).setup();
        grids.add(c.get());
        settle();
        return c;
    }

    /** Taps the ticket in the grid and returns the buyer form's result (paid in full, 10). */
    private void sell(TicketGridActivity grid, int number, String buyer) throws Exception {
        ((GridView) grid.findViewById(R.id.grid_view)).performItemClick(null, number, number);
        Intent form = shadowOf(grid).getNextStartedActivityForResult().intent;
        // BALANCE "0" with price 10.0 stands for a ticket paid in full.
        shadowOf(grid).receiveResult(form, Activity.RESULT_OK, new Intent().putExtra("TICKET_NUMBER", number)
                .putExtra("BUYER_NAME", buyer).putExtra("TICKET_PRICE", 10.0).putExtra("BALANCE", "0"));
        settle();
    }

    private static Ticket sale(int number, String buyer) {
        // Same two-digit display number that newRaffle gives.
        Ticket t = new Ticket(number, String.format("%02d", number));
        t.setSold(true);
        t.setBuyerName(buyer);
        return t;
    }

    private void requestLoad(String rid) throws Exception {
        Map<String, Object> request = new HashMap<>();
        request.put("requested", true);
        request.put("status", "pending");
        // Writing requested true and status pending is what a waiting web page leaves for the
        // grid.
        loadRequest(rid).set(request);
        settle();
    }

    private DocumentReference loadRequest(String rid) {
        return fs.collection("raffles").document(rid).collection("meta").document("loadRequest");
    }

    private DocumentSnapshot ticketDoc(String rid, String number) {
        return get(fs.collection("raffles").document(rid).collection("tickets").document(number).get());
    }

    private String raffleDocId(String owner, long id) {
        // The key has the form "raffle_<owner>_<id>", for example owner "ana1" and id 7 give
        // "raffle_ana1_7", and the result is null when that raffle was never uploaded.
        return app.getSharedPreferences("raffle_ids", 0).getString("raffle_" + owner + "_" + id, null);
    }

    private List<Ticket> tickets(long raffleId) {
        return new Gson().fromJson(db.getRaffleTickets(raffleId), new TypeToken<List<Ticket>>() { }.getType());
    }

    private Ticket localTicket(long raffleId, int number) {
        // Tickets are matched by number, not list position, and a missing one fails the test.
        for (Ticket t : tickets(raffleId)) if (t.getNumber() == number) return t;
        throw new AssertionError("no ticket " + number);
    }

    private static <T> T get(Task<T> task) {
        // Idling first lets callbacks queued on the main thread complete the task, since getResult
        // throws on an unfinished task.
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult();
    }

    private void settle() throws Exception {
        settle(threadsBefore, grids);
    }

    /** Runs the main looper and waits for the app's worker threads (SyncTask) and grid executors (also TicketGridTest's). */
    static void settle(Set<Thread> threadsBefore, List<TicketGridActivity> grids) throws Exception {
        // Three rounds, because finishing a thread or executor task can post more looper work or
        // start further threads.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Only threads started since setUp with the default "Thread-" name are joined,
                // each for at most 10 seconds.
                if (!threadsBefore.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
            }
            for (TicketGridActivity g : grids) {
                ExecutorService executor = g.optimizedSyncHelper.syncStore.executor;
                // Waits until an empty task submitted now has run, and a shut-down executor is
                // skipped because it would reject the submit.
                if (!executor.isShutdown()) executor.submit(() -> { }).get();
            }
        }
    }
}
