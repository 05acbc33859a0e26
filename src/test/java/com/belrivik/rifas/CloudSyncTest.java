package com.belrivik.rifas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belrivik.rifas.firebase.SimpleSyncService;
import com.belrivik.rifas.firebase.SyncCallback;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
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
import java.util.HashSet;
import java.util.List;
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
        long id = newRaffle(owner, "Rifa Escolar", 10);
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
        long id = newRaffle(owner, "Rifa Barrio", 10);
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

    // ---------------------------------------------------------------------------------------

    private long newRaffle(String owner, String name, int count) {
        long id = db.addRaffle(owner, name, "Org", "10", "2030-01-01", "Loteria", count);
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

    private ActivityController<TicketGridActivity> openGrid(long id, String user, String userType) {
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

    private Ticket localTicket(long raffleId, int number) {
        List<Ticket> list = new Gson().fromJson(db.getRaffleTickets(raffleId), new TypeToken<List<Ticket>>() { }.getType());
        for (Ticket t : list) if (t.getNumber() == number) return t;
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
