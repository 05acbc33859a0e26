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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Cloud sync between the owner and the sellers through Firestore (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    private Application app;
    private DatabaseHelper db;
    private FirebaseFirestore fs;
    private Set<Thread> threadsBefore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
        fs = FirebaseFirestore.getInstance();
        threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    @Test
    public void newRaffleIsUploadedAndReuploadKeepsOtherDevicesFields() throws Exception {
        String owner = "ana" + System.nanoTime();
        long id = newRaffle(owner, "Rifa Escolar", "Org", 10);
        SimpleSyncService sync = new SimpleSyncService(app);
        String rid = upload(sync, owner, id);

        DocumentSnapshot raffle = get(fs.collection("raffles").document(rid).get());
        assertEquals("Rifa Escolar", raffle.getString("name"));
        assertEquals(owner, raffle.getString("username"));
        assertEquals(10, get(fs.collection("raffles").document(rid).collection("tickets").get()).size());

        // Another device records a payment and an annotation on ticket 03.
        Ticket paid = new Ticket(3, "03");
        paid.setSold(true);
        paid.setBuyerName("Luis");
        paid.setPayment("Efectivo");
        paid.setAnnotation("paga el viernes");
        new SimpleSyncService(app).pushTicket(rid, paid);
        settle();

        // The upload runs again (share screen): same document, the other device's fields stay.
        String[] again = new String[1];
        sync.syncRaffle(owner, id, callback(again));
        settle();
        assertEquals(rid, again[0]);
        DocumentSnapshot t3 = get(fs.collection("raffles").document(rid).collection("tickets").document("03").get());
        assertEquals("paga el viernes", t3.getString("annotation"));
        assertEquals("Efectivo", t3.getString("payment"));
        assertEquals(1, get(fs.collection("raffles").whereEqualTo("username", owner).get()).size());
    }

    @Test
    public void saleOnAnotherDeviceReachesOpenGrid() throws Exception {
        String owner = "ana" + System.nanoTime();
        long id = newRaffle(owner, "Rifa Barrio", "Org", 10);
        String rid = upload(new SimpleSyncService(app), owner, id);
        ActivityController<TicketGridActivity> grid = openGrid(id, owner, "OWNER");

        Ticket sold = new Ticket(4, "04");
        sold.setSold(true);
        sold.setBuyerName("Marta");
        new SimpleSyncService(app).pushTicket(rid, sold);
        settle();
        grid.get().optimizedSyncHelper.syncStore.executor.submit(() -> { }).get();
        settle();

        Ticket local = localTicket(id, 4);
        assertTrue(local.isSold());
        assertEquals("Marta", local.getBuyerName());
        grid.pause().stop().destroy();
    }

    @Test
    public void sellerSigningInGetsRaffleFromCloudOnce() throws Exception {
        String owner = "ana" + System.nanoTime();
        long ownerId = newRaffle(owner, "Rifa Feria - GENERAL", "Org", 10);
        String rid = upload(new SimpleSyncService(app), owner, ownerId);
        Ticket sold = new Ticket(2, "02");
        sold.setSold(true);
        sold.setBuyerName("Rosa");
        new SimpleSyncService(app).pushTicket(rid, sold);
        db.deleteRaffle(ownerId); // the seller's phone has no copy
        String code = "v" + System.nanoTime();
        Map<String, Object> vendor = new HashMap<>();
        vendor.put("name", "Vendedor 1");
        vendor.put("password", "Clave123");
        vendor.put("ticketRange", "0-4");
        vendor.put("isActive", true);
        vendor.put("raffleId", rid);
        vendor.put("raffleOwner", owner);
        fs.collection("vendors").document(code).set(vendor);
        FirebaseAuth.getInstance().signOut();

        Intent home = signIn(code, "Clave123");
        long localId = home.getLongExtra("VENDOR_RAFFLE_ID", -1);
        assertEquals("VENDOR", home.getStringExtra("USER_TYPE"));
        assertEquals(rid, home.getStringExtra("FIREBASE_RAFFLE_ID"));
        assertEquals(owner, db.getRaffleById(localId).getUsername());
        assertEquals(rid, app.getSharedPreferences("raffle_ids", 0).getString("raffle_" + owner + "_" + localId, null));
        assertEquals(5, tickets(localId).size());
        assertTrue(localTicket(localId, 2).isSold());
        assertEquals("Rosa", localTicket(localId, 2).getBuyerName());

        // Signing in again reuses the same local raffle.
        assertEquals(localId, signIn(code, "Clave123").getLongExtra("VENDOR_RAFFLE_ID", -1));
        assertEquals(1, db.getUserRaffles(owner).size());
    }

    @Test
    public void generalRaffleFollowsSellersAndPushesToThem() throws Exception {
        String owner = "ana" + System.nanoTime();
        long[] ids = generalWithSeller(owner);
        String sellerRid = raffleDocId(owner, ids[1]);
        ActivityController<TicketGridActivity> grid = openGrid(ids[0], owner, "OWNER");

        // The seller sells ticket 02 in the seller's raffle.
        Ticket sold = new Ticket(2, "02");
        sold.setSold(true);
        sold.setBuyerName("Rosa");
        new SimpleSyncService(app).pushTicket(sellerRid, sold);
        settle();
        assertTrue(localTicket(ids[0], 2).isSold());
        assertEquals("Rosa", localTicket(ids[0], 2).getBuyerName());
        assertEquals("Vendedor 1", localTicket(ids[0], 2).getVendorName());

        // The owner sells ticket 01 in the general grid: the seller's raffle gets it.
        GridView gridView = grid.get().findViewById(R.id.grid_view);
        gridView.performItemClick(null, 1, 1);
        Intent form = shadowOf(grid.get()).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra("TICKET_NUMBER", 1).putExtra("BUYER_NAME", "Pedro")
                .putExtra("TICKET_PRICE", 10.0).putExtra("BALANCE", "0");
        shadowOf(grid.get()).receiveResult(form, Activity.RESULT_OK, result);
        settle();
        assertTrue(localTicket(ids[1], 1).isSold());
        assertEquals("Pedro", localTicket(ids[1], 1).getBuyerName());
        assertEquals("Pedro", get(fs.collection("raffles").document(sellerRid).collection("tickets").document("01").get()).getString("buyerName"));
        grid.pause().stop().destroy();
    }

    @Test
    public void webLoadRequestIsAnswered() throws Exception {
        String owner = "ana" + System.nanoTime();
        long id = newRaffle(owner, "Rifa Club", "Org", 10);
        String rid = upload(new SimpleSyncService(app), owner, id);
        List<Ticket> list = tickets(id);
        list.get(5).setSold(true);
        list.get(5).setBuyerName("Elena");
        db.updateRaffleTickets(id, new Gson().toJson(list)); // sold while offline
        ActivityController<TicketGridActivity> grid = openGrid(id, owner, "OWNER");

        Map<String, Object> request = new HashMap<>();
        request.put("requested", true);
        request.put("status", "pending");
        fs.collection("raffles").document(rid).collection("meta").document("loadRequest").set(request);
        settle();
        grid.get().optimizedSyncHelper.syncStore.executor.submit(() -> { }).get();

        assertEquals("completed", get(fs.collection("raffles").document(rid).collection("meta").document("loadRequest").get()).getString("status"));
        DocumentSnapshot t5 = get(fs.collection("raffles").document(rid).collection("tickets").document("05").get());
        assertEquals("Elena", t5.getString("buyerName"));
        assertEquals(Boolean.TRUE, t5.getBoolean("isSold"));
        grid.pause().stop().destroy();
    }

    @Test
    public void listenersStopWhenGridCloses() throws Exception {
        String owner = "ana" + System.nanoTime();
        long[] ids = generalWithSeller(owner);
        String generalRid = raffleDocId(owner, ids[0]);
        openGrid(ids[0], owner, "OWNER").pause().stop().destroy();
        settle();

        Ticket sold = new Ticket(3, "03");
        sold.setSold(true);
        sold.setBuyerName("Rosa");
        new SimpleSyncService(app).pushTicket(raffleDocId(owner, ids[1]), sold);
        new SimpleSyncService(app).pushTicket(generalRid, sold);
        Map<String, Object> request = new HashMap<>();
        request.put("requested", true);
        request.put("status", "pending");
        fs.collection("raffles").document(generalRid).collection("meta").document("loadRequest").set(request);
        settle();

        assertFalse(localTicket(ids[0], 3).isSold());
        assertEquals("pending", get(fs.collection("raffles").document(generalRid).collection("meta").document("loadRequest").get()).getString("status"));
    }

    // ---------------------------------------------------------------------------------------

    private long newRaffle(String owner, String name, String organizer, int count) {
        long id = db.addRaffle(owner, name, organizer, "10", "2030-01-01", "Loteria", count);
        List<Ticket> tickets = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Ticket t = new Ticket(i);
            t.setDisplayNumbers(String.format("%02d", i));
            t.setSold(false);
            tickets.add(t);
        }
        db.updateRaffleTickets(id, new Gson().toJson(tickets));
        return id;
    }

    private String upload(SimpleSyncService sync, String owner, long id) throws Exception {
        String[] rid = new String[1];
        sync.createRaffle(owner, db.getRaffleById(id), callback(rid));
        settle();
        assertNotNull(rid[0]);
        return rid[0];
    }

    private static SyncCallback callback(String[] out) {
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

    private ActivityController<TicketGridActivity> openGrid(long id, String user, String userType) throws InterruptedException {
        Raffle r = db.getRaffleById(id);
        Intent intent = new Intent(app, TicketGridActivity.class)
                .putExtra("RAFFLE_ID", r.getId()).putExtra("TICKET_COUNT", r.getTicketCount())
                .putExtra("RAFFLE_NAME", r.getRaffleName()).putExtra("ORGANIZER", r.getOrganizer())
                .putExtra("PRICE", r.getPrice()).putExtra("DATE", r.getDate())
                .putExtra("LOTTERY", r.getLottery()).putExtra("USERNAME", user).putExtra("USER_TYPE", userType);
        ActivityController<TicketGridActivity> c = Robolectric.buildActivity(TicketGridActivity.class, intent).setup();
        settle();
        return c;
    }

    /** An uploaded GENERAL raffle (tickets 00-09) and its uploaded seller raffle (00-04). */
    private long[] generalWithSeller(String owner) throws Exception {
        long general = newRaffle(owner, "Rifa Feria - GENERAL", "Org", 10);
        long seller = newRaffle(owner, "Rifa Feria - Vendedor 1", "Vendedor 1", 5);
        for (long id : new long[]{general, seller}) {
            List<Ticket> list = tickets(id);
            for (Ticket t : list) t.setVendorName(t.getNumber() < 5 ? "Vendedor 1" : "Vendedor 2");
            db.updateRaffleTickets(id, new Gson().toJson(list));
            upload(new SimpleSyncService(app), owner, id);
        }
        return new long[]{general, seller};
    }

    private String raffleDocId(String owner, long id) {
        return app.getSharedPreferences("raffle_ids", 0).getString("raffle_" + owner + "_" + id, null);
    }

    /** Signs a seller in on the login screen and returns the Home intent it starts. */
    private Intent signIn(String code, String password) throws InterruptedException {
        ActivityController<LoginActivityFirebase> login = Robolectric.buildActivity(LoginActivityFirebase.class).setup();
        login.get().usernameField.setText(code);
        login.get().passwordField.setText(password);
        login.get().loginButton.performClick();
        settle();
        Intent home = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
    }

    private List<Ticket> tickets(long raffleId) {
        return new Gson().fromJson(db.getRaffleTickets(raffleId), new TypeToken<List<Ticket>>() { }.getType());
    }

    private Ticket localTicket(long raffleId, int number) {
        for (Ticket t : tickets(raffleId)) if (t.getNumber() == number) return t;
        throw new AssertionError("no ticket " + number);
    }

    private static <T> T get(Task<T> task) {
        shadowOf(Looper.getMainLooper()).idle();
        return task.getResult();
    }

    /** Runs the main looper and waits for the worker threads the app started (SyncTask). */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!threadsBefore.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
            }
        }
    }
}
