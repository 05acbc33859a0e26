/*
 * Tests the ticket grid and the flows that start from it. Each test stores raffles under an owner
 * name made unique with the clock and opens the grid the way the app does: from My Raffles for the
 * owner, or from Home for a seller. From there the test works the grid's filters, search, CSV
 * export and buyer form, and hands the form's result back to the grid. Firestore documents are
 * checked after synced has waited for the cloud writes, so every grid goes through open, which
 * also registers it for the teardown. Each cell is read as "number|buyer|payment".
 */
package com.belrivik.rifas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Ticket grid, selling, payments and ticket sharing (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class TicketGridTest {
    /**
     * Per-test fields: the helper, the owner and the grids are created again for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = new DatabaseHelper(app);
    private final String owner = "ana" + System.nanoTime();
    /**
     * Each grid opened by open, so closeGrids can destroy all of them.
     */
    private final List<ActivityController<TicketGridActivity>> grids = new ArrayList<>();
    /**
     * The threads alive before the test. synced passes them on so that only the threads started
     * later are waited for.
     */
    private final Set<Thread> threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());

    @Before
    public void clearFileProviderRoots() throws Exception {
        // FileProvider keeps parsed path roots in the static map sCache. Clearing it makes them be
        // built again from this test's application, not from an earlier one.
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    @After
    public void closeGrids() {
        // Destroying each grid stops the work it started before the next test runs.
        for (ActivityController<TicketGridActivity> c : grids) c.pause().stop().destroy();
    }

    @Test
    public void gridReadsEachStoredFormatAndMarksSoldTickets() {
        // JSON as the create flow and saveTickets write it, with a sale
        TicketGridActivity a = ownerOpens(raffle("Rifa Escolar", 10, json(10, null, sold(3, "Luis", 100, null))));
        assertEquals(10, grid(a).getAdapter().getCount());
        // Luis paid the full price of 100, so the cell says Pagado. An unsold ticket has no buyer
        // and no payment text.
        assertEquals("03|Luis|Pagado", cell(a, 3));
        assertEquals("00||", cell(a, 0));
        // range "a-b:n" of a personal raffle: n numbers per ticket, its own number first
        a = ownerOpens(raffle("Rifa Doble", 10, "0-9:2"));
        // With two numbers per ticket, the cell shows the ticket's own number first and another
        // two-digit number below it.
        assertTrue(cell(a, 4).matches("04\n\\d\\d\\|\\|"));
        // old GENERAL "vendors:options": built for 3 sellers and saved as JSON right away
        long old = raffle("Rifa Vieja - GENERAL", 30, "3:1");
        a = ownerOpens(old);
        assertEquals(30, grid(a).getAdapter().getCount());
        // The old format is rewritten as a JSON list as soon as the grid opens.
        assertTrue(db.getRaffleTickets(old).startsWith("["));
        // GENERAL range "GENERAL:a-b:n:vendors=k": merged from the sellers' raffles, sales kept
        raffle("Gran Rifa - Vendedor 1", 15, json(15, " - Vendedor 1", sold(2, "Eva", 40, null)));
        long general = raffle("Gran Rifa - GENERAL", 30, "GENERAL:0-29:1:vendors=2");
        a = ownerOpens(general);
        assertEquals(15, grid(a).getAdapter().getCount());
        // Only one seller raffle exists, so the GENERAL grid holds its 15 tickets. Eva paid 40 of
        // 100, which leaves $60.00, and the merged list is saved.
        assertEquals("02|Eva|$60.00", cell(a, 2));
        assertTrue(db.getRaffleTickets(general).contains("Eva"));
        // a seller's range "a-b:n" (opened from Home), with the sale made in the GENERAL list
        raffle("Feria - GENERAL", 20, json(20, "Vendedor 1", sold(7, "Rita", 100, null)));
        long mine = raffle("Feria - Vendedor 1", 10, "0-9:1");
        // The seller's range sees Rita's sale from the GENERAL list and stores it in its own
        // raffle.
        a = sellerOpens("v" + System.nanoTime(), mine, "0-9", "fid" + System.nanoTime());
        assertEquals("07|Rita|Pagado", cell(a, 7));
        assertTrue(db.getRaffleTickets(mine).contains("Rita"));
    }

    @Test
    public void gridPicksPlainGridSellerGroupsOrDistributionDialog() {
        TicketGridActivity plain = ownerOpens(raffle("Rifa Simple", 10, json(10, null)));
        assertEquals(View.VISIBLE, grid(plain).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.vendorListView).getVisibility());

        // 2 to 4 sellers: one row per seller, each with its own grid
        TicketGridActivity groups = ownerOpens(raffle("Rifa Grupos", 9, sellers(9, 3)));
        ListView list = groups.findViewById(R.id.vendorListView);
        assertEquals(View.GONE, grid(groups).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        GridView inner = row.findViewById(R.id.gridDetails);
        inner.performItemClick(inner.getAdapter().getView(2, null, inner), 2, 2);
        assertEquals(5, shadowOf(groups).getNextStartedActivityForResult().intent.getIntExtra("TICKET_NUMBER", -1));

        // 5 or more sellers (or a GENERAL raffle): the plain grid and where each seller's tickets are
        TicketGridActivity five = ownerOpens(raffle("Rifa Cinco", 10, sellers(10, 2)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Distribución de Vendedores", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Vendedor 5:\n  Boletos: 2\n  Posición: 9 - 10\n\n"));
        assertEquals(View.VISIBLE, grid(five).getVisibility());
        assertEquals(10, grid(five).getAdapter().getCount());
    }

    @Test
    public void drawerFiltersGridAndShowsTotals() {
        TicketGridActivity a = ownerOpens(raffle("Rifa Filtros", 6, json(6, null,
                sold(0, "Luis", 100, null), sold(1, "Ana", 40, "paga el viernes"))));
        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
        a.findViewById(R.id.btnOpenFilters).performClick();
        // The drawer opens and closes through an animation, so time must pass and the screen must
        // be drawn before its state changes.
        slide(a);
        assertTrue(drawer.isDrawerOpen(Gravity.START));

        a.findViewById(R.id.radioVendidos).performClick();
        slide(a);
        // Choosing a filter closes the drawer.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The pencil mark flags a ticket with an annotation.
        assertEquals("00|Luis|Pagado;01 \u270E|Ana|$60.00;", shown(a));
        assertEquals("Mostrando 2 de 6 boletos", text(a, R.id.summaryText));
        assertEquals("Boletos Vendidos", text(a, R.id.summaryTitle));
        // Two tickets at a price of 100 make $200.00. Paid: 100 + 40 = 140. Pending: 100 - 40 =
        // 60.
        assertEquals("2 vendidos - Total: $200.00 | 1 pagados | 1 con abono", text(a, R.id.summaryCount));
        assertEquals("Pagado: $140.00", text(a, R.id.summaryPaid));
        assertEquals("Pendiente: $60.00", text(a, R.id.summaryPending));

        a.findViewById(R.id.radioPagados).performClick();
        assertEquals("00|Luis|Pagado;", shown(a));
        assertEquals("Total recaudado: $100.00", text(a, R.id.summaryPaid));
        a.findViewById(R.id.radioNoPagados).performClick();
        assertEquals("01 \u270E|Ana|$60.00;", shown(a));
        assertEquals("1 boletos con saldo pendiente", text(a, R.id.summaryCount));
        assertEquals("Total abonado: $40.00", text(a, R.id.summaryPaid));
        a.findViewById(R.id.radioTodos).performClick();
        // The all-tickets filter hides the summary and shows the whole grid again.
        assertEquals(View.GONE, a.findViewById(R.id.summaryLayout).getVisibility());
        assertEquals(6, grid(a).getAdapter().getCount());
        a.findViewById(R.id.radioConAnotaciones).performClick();
        assertEquals("01 \u270E|Ana|$60.00;", shown(a));
    }

    @Test
    public void filteredListIsExportedAsCsvAndShared() throws Exception {
        TicketGridActivity a = ownerOpens(raffle("Rifa CSV", 6, json(6, null,
                sold(0, "Luis", 100, null), sold(1, "Ana, Maria", 40, "paga el viernes"))));
        a.findViewById(R.id.radioNoPagados).performClick();
        a.findViewById(R.id.btnExportCsv).performClick();
        idle();
        // The file name carries the filter and an 8-digit date with a 6-digit time.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Reporte guardado: Reporte_No_Pagados_\\d{8}_\\d{6}\\.csv"));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.belrivik.rifas.fileprovider", uri.getAuthority());
        // The shared URI's last segment is the file name inside the cache's exports folder.
        File file = new File(new File(a.getCacheDir(), "exports"), uri.getLastPathSegment());
        String csv = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(csv.startsWith("Número,Nombre,Teléfono,Dirección,Total Pagado,Saldo,Estado,Anotación\n"
                + "1,\"Ana, Maria\",555121,,40.00,60.00,PARTIAL_PAID,paga el viernes\n"));
        assertTrue(csv.contains("Total de boletos,1\nTotal pagado,$40.00\nSaldo pendiente,$60.00\n"));
    }

    @Test
    public void csvAmountsStayOneFieldWhereCommaIsTheDecimalMark() throws Exception {
        Locale before = Locale.getDefault();
        // The Spanish locale writes decimals with a comma, and the CSV must still use a dot.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            Ticket big = sold(1, "Ana", 1500, null);
            big.setTicketPrice(2000);
            TicketGridActivity a = ownerOpens(raffle("Rifa Miles", 6, json(6, null, big)));
            a.findViewById(R.id.radioNoPagados).performClick();
            a.findViewById(R.id.btnExportCsv).performClick();
            idle();
            Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
            File file = new File(new File(a.getCacheDir(), "exports"), uri.getLastPathSegment());
            String csv = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            // 1500 paid of a 2000 price leaves 500.
            assertTrue(csv.contains("\n1,Ana,555121,,1500.00,500.00,PARTIAL_PAID,\n"));
            assertTrue(csv.contains("Total pagado,$1500.00\nSaldo pendiente,$500.00\n"));
        } finally {
            // The default locale is global, so it is restored even when an assertion fails.
            Locale.setDefault(before);
        }
    }

    @Test
    public void searchByNumberNameOrPhoneOpensTheTicketOrThePicker() {
        TicketGridActivity a = ownerOpens(raffle("Rifa Busqueda", 10, json(10, null,
                sold(2, "Ana Lopez", 100, null), sold(6, "Mariana", 50, null))));
        EditText search = a.findViewById(R.id.etSearchTicket);
        // An empty term opens nothing and shows a toast.
        search.setText("");
        assertNull(searchAndTap(a));
        assertEquals("Por favor ingrese un término de búsqueda", ShadowToast.getTextOfLatestToast());

        // Number mode is the default, so "7" opens ticket 7.
        search.setText("7");
        assertEquals(7, searchAndTap(a).getIntExtra("TICKET_NUMBER", -1));

        a.findViewById(R.id.radioName).performClick();
        // "lopez" finds "Ana Lopez", so the name search ignores case.
        search.setText("lopez");
        assertEquals(2, searchAndTap(a).getIntExtra("TICKET_NUMBER", -1));

        a.findViewById(R.id.radioPhone).performClick();
        // Phones are "55512" plus the number, so 555122 and 555126 both match. With two hits the
        // banner opens a picker rather than a form.
        search.setText("55512");
        assertNull(searchAndTap(a));
        assertEquals("Se encontraron 2 boletos con ese teléfono - Tocar para ver", text(a, R.id.searchResultText));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Boleto #6 - Mariana (VENDIDO)", picker.getListView().getAdapter().getItem(1).toString());
        shadowOf(picker).clickOnItem(1);
        idle();
        // Picking Mariana's row opens the form for ticket 6.
        assertEquals(6, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("TICKET_NUMBER", -1));
    }

    @Test
    public void buyerFormSellsFreeTicketSavesItAndWritesFirestore() throws Exception {
        long id = raffle("Rifa Venta", 10, json(10, null));
        TicketGridActivity a = ownerOpens(id);
        BuyerFormActivity form = tap(a, 4);
        assertEquals("Números: 04", text(form, R.id.titleText));
        // A form without a name is refused and stays open.
        form.findViewById(R.id.btnSavePurchase).performClick();
        assertFalse(form.isFinishing());
        assertEquals("Por favor ingrese el nombre del comprador", ShadowToast.getTextOfLatestToast());

        fill(form, "Carla Ruiz", "5550001");
        form.annotationCheck.performClick();
        form.annotationInput.setText("entregar en casa");
        form.partialPaymentRadio.performClick();
        form.amountInput.setText("30");
        // A partial payment of 30 on a price of 100 shows a balance of $70.00.
        assertEquals("$70.00", form.balanceText.getText().toString());
        form.findViewById(R.id.btnSavePurchase).performClick();
        back(a, form);

        assertEquals("04 \u270E|Carla Ruiz|$70.00", cell(a, 4));
        Ticket saved = stored(id).get(4);
        assertEquals("true|70.0|entregar en casa|c@mail.com|Calle 5|5550001", saved.isSold() + "|" + saved.getRemainingBalance()
                + "|" + saved.getAnnotation() + "|" + saved.getBuyerEmail() + "|" + saved.getBuyerAddress() + "|" + saved.getBuyerPhone());
        DocumentSnapshot doc = ticketDoc(docId(id), "04");
        assertEquals("Carla Ruiz", doc.getString("buyerName"));
        assertEquals(Boolean.TRUE, doc.getBoolean("reserved"));

        BuyerFormActivity full = tap(a, 5);
        fill(full, "Beto", "5550002");
        full.findViewById(R.id.btnSavePurchase).performClick();
        back(a, full);
        assertEquals("05|Beto|Pagado", cell(a, 5));
        assertEquals(Boolean.TRUE, ticketDoc(docId(id), "05").getBoolean("sold"));
    }

    @Test
    public void sellerSaleUpdatesGeneralRaffleAndSellerTotals() throws Exception {
        String seller = "v" + System.nanoTime();
        String fid = "fid" + System.nanoTime();
        long general = raffle("Kermes - GENERAL", 20, json(20, "Vendedor 1"));
        // The seller's own raffle stores only a range, and its sales go into the GENERAL list.
        long mine = raffle("Kermes - Vendedor 1", 10, "0-9:1");
        // the seller's totals document, as the create flow writes it
        FirebaseFirestore.getInstance().collection("raffles").document(fid).collection("vendors").document(seller)
                .set(new HashMap<>(Map.of("sales", 0, "totalAmount", 0.0)));
        idle();

        TicketGridActivity a = sellerOpens(seller, mine, "0-9", fid);
        BuyerFormActivity form = tap(a, 3);
        fill(form, "Olga", "5553333");
        form.findViewById(R.id.btnSavePurchase).performClick();
        back(a, form);

        assertEquals("Olga", stored(general).get(3).getBuyerName());
        Task<DocumentSnapshot> t = FirebaseFirestore.getInstance().collection("raffles").document(fid)
                .collection("vendors").document(seller).get();
        synced();
        // One sale at a price of 100 raises the seller's totals to 1 sale and 100.
        assertEquals(1L, t.getResult().getLong("sales").longValue());
        assertEquals(100.0, t.getResult().getDouble("totalAmount"), 0.001);
        assertEquals("Olga", ticketDoc(fid, "03").getString("buyerName"));

        // A web reservation of ticket 00 while "Vendidos" is shown leaves the shown list as it is.
        a.findViewById(R.id.radioVendidos).performClick();
        FirebaseFirestore.getInstance().collection("raffles").document(fid).collection("tickets").document("0")
                .set(new HashMap<>(Map.of("number", "0", "sold", true, "buyerName", "Web")));
        // The web write reaches the seller's stored list, but the shown Vendidos list keeps only
        // Olga.
        synced();
        assertTrue(stored(mine).get(0).isSold());
        assertEquals("03|Olga|Pagado;", shown(a));
    }

    @Test
    public void furtherPaymentIsAddedToHistoryAndLowersBalance() {
        long id = raffle("Rifa Abonos", 10, json(10, null, sold(3, "Ana", 40, null)));
        TicketGridActivity a = ownerOpens(id);
        BuyerFormActivity form = tap(a, 3);
        assertEquals("Abono: $40.00;", history(form));
        form.partialPaymentRadio.performClick();
        // After 40 paid, 60 remains, so 70 is refused.
        form.amountInput.setText("70");
        form.findViewById(R.id.btnSavePurchase).performClick();
        assertEquals("El monto excede el total del boleto", ShadowToast.getTextOfLatestToast());
        form.amountInput.setText("25");
        form.findViewById(R.id.btnSavePurchase).performClick();
        back(a, form);

        // 100 - 40 - 25 = 35, and each payment is kept as its own history entry.
        assertEquals("03|Ana|$35.00", cell(a, 3));
        assertEquals(2, stored(id).get(3).getPaymentHistory().size());
        BuyerFormActivity again = tap(a, 3);
        assertEquals("Abono: $40.00;Abono: $25.00;", history(again));
        assertEquals("$35.00", again.balanceText.getText().toString());
    }

    @Test
    public void changeTicketMovesTheSaleToTheChosenFreeTicket() throws Exception {
        long id = raffle("Rifa Cambio", 10, json(10, null, sold(5, "Ana", 40, "paga el viernes")));
        TicketGridActivity a = ownerOpens(id);
        BuyerFormActivity form = tap(a, 5);
        form.findViewById(R.id.btnChangeTicket).performClick();
        back(a, form);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cambiar boleto #05 por:", shadowOf(picker).getTitle().toString());
        // All ten tickets except the sold #05 are offered. Item 7 is #08, because #05 is skipped.
        assertEquals(9, picker.getListView().getAdapter().getCount());
        assertEquals("Boleto #08", picker.getListView().getAdapter().getItem(7).toString());
        shadowOf(picker).clickOnItem(7);
        idle();

        assertEquals("Venta cambiada al boleto #08", ShadowToast.getTextOfLatestToast());
        assertEquals("05||", cell(a, 5));
        assertEquals("08 \u270E|Ana|$60.00", cell(a, 8));
        List<Ticket> saved = stored(id);
        assertFalse(saved.get(5).isSold());
        assertEquals("Ana", saved.get(8).getBuyerName());
        // The old ticket's cloud document is marked unsold, and the new one gets the buyer.
        assertEquals(Boolean.FALSE, ticketDoc(docId(id), "05").getBoolean("isSold"));
        assertEquals("Ana", ticketDoc(docId(id), "08").getString("buyerName"));
    }

    @Test
    public void soldTicketIsSharedOnceAsImageQrOrText() throws Exception {
        TicketGridActivity a = ownerOpens(raffle("Rifa Compartir", 10, json(10, null)));
        // "Guardar y compartir" with the auto-share box ticked: one share screen, from the form
        BuyerFormActivity form = tap(a, 2);
        fill(form, "Ana", "5551234");
        form.autoShareCheck.setChecked(true);
        form.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(form).getNextStartedActivity();
        assertEquals(TicketShareActivity.class.getName(), share.getComponent().getClassName());
        back(a, form);
        assertNull(shadowOf(a).getNextStartedActivity());
        // "Guardar" with the box ticked: the grid opens the share screen
        BuyerFormActivity auto = tap(a, 3);
        fill(auto, "Beto", "5559999");
        auto.autoShareCheck.setChecked(true);
        auto.findViewById(R.id.btnSavePurchase).performClick();
        back(a, auto);
        Intent fromGrid = shadowOf(a).getNextStartedActivity();
        // A plain save with auto-share ticked makes the grid open the share screen for ticket 03.
        assertEquals("03", fromGrid.getStringExtra("TICKET_NUMBERS"));

        TicketShareActivity s = Robolectric.buildActivity(TicketShareActivity.class, share).setup().get();
        idle();
        assertEquals("02", text(s, R.id.tvTicketNumbers));
        // The share screen draws a QR code into its image view.
        assertNotNull(((BitmapDrawable) ((ImageView) s.findViewById(R.id.ivQRCode)).getDrawable()).getBitmap());
        s.findViewById(R.id.btnShareText).performClick();
        Intent text = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("📌 Números: 02\n\n👤 DATOS DEL COMPRADOR\nNombre: Ana\n"));
        s.findViewById(R.id.btnShareImage).performClick();
        Intent image = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", image.getType());
        Uri png = image.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared PNG is written to the cache's images folder and must decode.
        File file = new File(new File(s.getCacheDir(), "images"), png.getLastPathSegment());
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
    }

    @Test
    public void generalTicketsWithoutSellersKeepTheirSalesWhenReopened() {
        // A GENERAL raffle with no seller raffles keeps its own stored sales.
        long id = raffle("Rifa Sola - GENERAL", 10, json(10, null, sold(3, "Luis", 100, null)));
        TicketGridActivity a = ownerOpens(id);
        assertEquals("03|Luis|Pagado", cell(a, 3));
        assertEquals("Luis", stored(id).get(3).getBuyerName());
    }

    @Test
    public void savingKeepsStoredTicketsThatTheGridDidNotLoad() {
        // above 5000 tickets the grid holds the first 1000; a sale of ticket 4321 stays stored
        long big = raffle("Rifa Enorme", 6000, new Gson().toJson(List.of(sold(4321, "Zoe", 100, null))));
        ownerOpens(big);
        // The pause and resume give the grid its chance to save. The stored JSON must still hold
        // the sale of ticket 4321.
        grids.get(grids.size() - 1).pause().resume();
        assertTrue(db.getRaffleTickets(big).contains("Zoe"));
        // a GENERAL raffle built from a seller raffle of 1200 tickets holds 1000 of them
        ArrayList<Ticket> sellerList = new ArrayList<>();
        for (int i = 0; i < 1200; i++) sellerList.add(ticket(i, "Vendedor 1"));
        long seller = db.addRaffle(owner, "Mega - Vendedor 1", "Vendedor 1", "100", "2025-12-24", "Nacional", 1200);
        db.updateRaffleTickets(seller, new Gson().toJson(sellerList));
        // Opening the GENERAL grid must leave the seller's 1200 stored tickets as they were.
        ownerOpens(raffle("Mega - GENERAL", 1200, "GENERAL:0-1199:1:vendors=1"));
        assertEquals(1200, stored(seller).size());
    }

    @Test
    public void gridWaitingForItsRaffleFromTheCloudTakesBackAndPause() {
        // No raffle has this id, so the grid waits for it from the cloud. Back, pause and destroy
        // must still end the screen.
        Intent intent = new Intent(app, TicketGridActivity.class).putExtra("RAFFLE_ID", 987654321L)
                .putExtra("RAFFLE_NAME", "Rifa Nube - GENERAL").putExtra("USERNAME", owner)
                .putExtra("FIREBASE_RAFFLE_ID", "nube" + System.nanoTime());
        ActivityController<TicketGridActivity> c = Robolectric.buildActivity(TicketGridActivity.class, intent).setup();
        c.get().onBackPressed();
        c.pause().stop().destroy();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void saleIsSavedInRafflesNamedWithVendedorOrGeneralAlone() {
        // Names that hold "Vendedor" or "GENERAL" without the " - " pattern still save the sale.
        for (String name : new String[] {"Rifa de Vendedores", "Rifa GENERAL"}) {
            long id = raffle(name, 10, json(10, "Vendedor 1"));
            TicketGridActivity a = ownerOpens(id);
            BuyerFormActivity form = tap(a, 4);
            fill(form, "Nora", "5554444");
            form.findViewById(R.id.btnSavePurchase).performClick();
            back(a, form);
            assertEquals("Nora", stored(id).get(4).getBuyerName());
        }
    }

    @Test
    public void numberSearchFindsTicketWithoutDisplayNumbers() {
        Ticket bare = ticket(4, "Vendedor 1");
        // The ticket has no display numbers, so the number search must match its number alone.
        bare.setDisplayNumbers(null);
        raffle("Sorteo - Vendedor 1", 10, json(10, "Vendedor 1", bare));
        TicketGridActivity a = ownerOpens(raffle("Sorteo - GENERAL", 10, "GENERAL:0-9:1:vendors=1"));
        ((EditText) a.findViewById(R.id.etSearchTicket)).setText("4");
        assertEquals(4, searchAndTap(a).getIntExtra("TICKET_NUMBER", -1));
    }

    @Test
    public void sellerFurtherPaymentCountsTheSaleOnce() throws Exception {
        String seller = "v" + System.nanoTime();
        String fid = "fid" + System.nanoTime();
        raffle("Bazar - GENERAL", 20, json(20, "Vendedor 1"));
        long mine = raffle("Bazar - Vendedor 1", 10, "0-9:1");
        DocumentReference totals = FirebaseFirestore.getInstance().collection("raffles").document(fid)
                .collection("vendors").document(seller);
        totals.set(new HashMap<>(Map.of("sales", 0, "totalAmount", 0.0)));
        idle();
        TicketGridActivity a = sellerOpens(seller, mine, "0-9", fid);
        BuyerFormActivity form = tap(a, 3);
        fill(form, "Olga", "5553333");
        form.partialPaymentRadio.performClick();
        form.amountInput.setText("30");
        form.findViewById(R.id.btnSavePurchase).performClick();
        back(a, form);
        synced();
        BuyerFormActivity again = tap(a, 3);
        again.partialPaymentRadio.performClick();
        again.amountInput.setText("20");
        again.findViewById(R.id.btnSavePurchase).performClick();
        back(a, again);
        Task<DocumentSnapshot> t = totals.get();
        synced();
        assertEquals("03|Olga|$50.00", cell(a, 3));
        // Two payments on one ticket count as one sale, and the total stays at the price of 100.
        // The cell shows 100 - 30 - 20 = 50.
        assertEquals(1L, t.getResult().getLong("sales").longValue());
        assertEquals(100.0, t.getResult().getDouble("totalAmount"), 0.001);
    }

    @Test
    public void partialPaymentOnSoldTicketWithoutBuyerNameCanBeTyped() {
        // a sale without a name (a web reservation) is read from the list, with full payment chosen
        BuyerFormActivity form = tap(ownerOpens(raffle("Rifa Web", 10, json(10, null, sold(3, "", 40, null)))), 3);
        // The amount field is locked while full payment is chosen, and choosing partial payment
        // unlocks it.
        assertFalse(form.amountInput.isFocusableInTouchMode());
        form.partialPaymentRadio.performClick();
        assertTrue(form.amountInput.isFocusable() && form.amountInput.isFocusableInTouchMode());
    }

    @Test
    public void sellerRangesWithTwoNumbersPerTicketShareNoNumber() {
        raffle("Rifa Par - GENERAL", 40, "GENERAL:0-39:2:vendors=2");
        Set<String> numbers = new HashSet<>();
        for (int seller = 1; seller <= 2; seller++) {
            // Seller 1 has the range 0-19 and seller 2 the range 20-39, both with two numbers per
            // ticket.
            TicketGridActivity a = ownerOpens(raffle("Rifa Par - Vendedor " + seller, 20, (seller * 20 - 20) + "-" + (seller * 20 - 1) + ":2"));
            for (Ticket t : a.tickets) numbers.addAll(List.of(t.getDisplayNumbers().split("\n")));
        }
        // 2 sellers with 20 tickets of 2 numbers each make 80, so any number the sellers share
        // would shrink the set.
        assertEquals(80, numbers.size());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer slide: time passes and the screen is drawn. */
    private static void slide(Activity a) {
        // One second lets the drawer animation finish. Drawing the decor view into a 1x1 bitmap
        // runs the draw pass that the drawer needs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        idle();
    }

    private long raffle(String name, int count, String tickets) {
        // The price "100" is the ticket price used in every balance above.
        long id = db.addRaffle(owner, name, "Ana", "100", "2025-12-24", "Nacional", count);
        db.updateRaffleTickets(id, tickets);
        return id;
    }

    private static Ticket ticket(int n, String vendor) {
        // The display number is the number padded to two digits, so 4 becomes "04".
        Ticket t = new Ticket(n, String.format("%02d", n));
        t.setVendorName(vendor);
        return t;
    }

    private static Ticket sold(int n, String name, double paid, String annotation) {
        Ticket t = ticket(n, null);
        t.setSold(true);
        t.setBuyerName(name);
        t.setBuyerPhone("55512" + n);
        t.setTicketPrice(100);
        t.setAnnotation(annotation);
        t.setLastModified(System.currentTimeMillis());
        // Payments below the price of 100 are recorded as "abono" and full ones as
        // "pago_completo".
        t.addPaymentHistory(new PaymentRecord(paid, paid < 100 ? "abono" : "pago_completo", "Ana"));
        return t;
    }

    private static String json(int count, String vendor, Ticket... sales) {
        ArrayList<Ticket> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(ticket(i, vendor));
        for (Ticket s : sales) {
            s.setVendorName(vendor);
            // Each sale replaces the free ticket at the index of its number and takes the list's
            // vendor.
            list.set(s.getNumber(), s);
        }
        return new Gson().toJson(list);
    }

    private static String sellers(int count, int each) {
        ArrayList<Ticket> list = new ArrayList<>();
        // Consecutive blocks of tickets go to each seller: with each = 2, ticket 9 goes to
        // Vendedor 9 / 2 + 1 = 5.
        for (int i = 0; i < count; i++) list.add(ticket(i, "Vendedor " + (i / each + 1)));
        return new Gson().toJson(list);
    }

    private List<Ticket> stored(long id) {
        return new Gson().fromJson(db.getRaffleTickets(id), new TypeToken<List<Ticket>>() { }.getType());
    }

    /** The owner taps the raffle in My Raffles; the grid opens with the intent that sends. */
    private TicketGridActivity ownerOpens(long id) {
        MyRafflesActivity list = Robolectric.buildActivity(MyRafflesActivity.class, new Intent(app, MyRafflesActivity.class)
                .putExtra("USERNAME", owner).putExtra("USER_TYPE", "OWNER")).setup().get();
        for (int i = 0; i < list.raffles.size(); i++) {
            // Taps the row with the matching id. If no row matches, nothing is started and open
            // gets a null intent.
            if (list.raffles.get(i).getId() == id) ((ListView) list.findViewById(R.id.rafflesListView)).performItemClick(null, i, id);
        }
        return open(shadowOf(list).getNextStartedActivity());
    }

    /** A seller signed in on this phone taps "Mis rifas" in Home. */
    private TicketGridActivity sellerOpens(String seller, long raffleId, String range, String fid) {
        // A seller signs in with a vendor name, their own raffle id, a ticket range and the cloud
        // raffle id, as Home receives them.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("USERNAME", seller).putExtra("USER_TYPE", "VENDOR").putExtra("VENDOR_NAME", "Vendedor 1")
                .putExtra("VENDOR_RAFFLE_ID", raffleId).putExtra("TICKET_RANGE", range).putExtra("FIREBASE_RAFFLE_ID", fid))
                .setup().get();
        home.findViewById(R.id.cardMyRaffles).performClick();
        return open(shadowOf(home).getNextStartedActivity());
    }

    private TicketGridActivity open(Intent intent) {
        ActivityController<TicketGridActivity> c = Robolectric.buildActivity(TicketGridActivity.class, intent).setup();
        grids.add(c);
        idle();
        // Clears what the grid started during setup, so tests see only the launches they cause.
        shadowOf(c.get()).clearNextStartedActivities();
        return c.get();
    }

    private static GridView grid(TicketGridActivity a) {
        return a.findViewById(R.id.grid_view);
    }

    private static String cell(TicketGridActivity a, int position) {
        // Asks the adapter for a new cell view, so the text can be read without a layout pass.
        View v = grid(a).getAdapter().getView(position, null, grid(a));
        return text(v, R.id.tvTicketNumber) + "|" + text(v, R.id.tvBuyerName) + "|" + text(v, R.id.tvPayment);
    }

    private static String shown(TicketGridActivity a) {
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < grid(a).getAdapter().getCount(); i++) cells.append(cell(a, i)).append(';');
        return cells.toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static BuyerFormActivity tap(TicketGridActivity a, int position) {
        // The grid starts the buyer form for a result. The form is built from that intent.
        grid(a).performItemClick(grid(a).getAdapter().getView(position, null, grid(a)), position, position);
        Intent form = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(BuyerFormActivity.class.getName(), form.getComponent().getClassName());
        return Robolectric.buildActivity(BuyerFormActivity.class, form).setup().get();
    }

    private static void fill(BuyerFormActivity form, String name, String phone) {
        form.nameInput.setText(name);
        form.phoneInput.setText(phone);
        // Email and address are fixed, and the sale test checks them in storage.
        form.emailInput.setText("c@mail.com");
        form.addressInput.setText("Calle 5");
    }

    private static void back(TicketGridActivity a, BuyerFormActivity form) {
        assertTrue(form.isFinishing());
        shadowOf(a).clearNextStartedActivities();
        // Gives the grid the form's result as the system would when the form finishes. The grid
        // then saves and refreshes.
        shadowOf(a).receiveResult(form.getIntent(), Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idle();
    }

    /** Search, then tap the result banner: the buyer form it opens, if any. */
    private static Intent searchAndTap(TicketGridActivity a) {
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.btnSearchTicket).performClick();
        idle();
        View banner = a.findViewById(R.id.searchResultLayout);
        if (banner.getVisibility() == View.VISIBLE) banner.performClick();
        idle();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        return r == null ? null : r.intent;
    }

    private static String history(BuyerFormActivity form) {
        RecyclerView rv = form.findViewById(R.id.paymentsRecyclerView);
        // The RecyclerView has no child rows until it is measured and laid out. 800 by up to 3000
        // px leaves room for every payment row.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 800, 3000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) rows.append(text(rv.getChildAt(i), R.id.tvTicketNumber)).append(';');
        return rows.toString();
    }

    private String docId(long raffleId) throws Exception {
        synced();
        // The raffle's cloud document id is stored under "raffle_<owner>_<id>" once the upload has
        // run, so synced comes first.
        return app.getSharedPreferences("raffle_ids", 0).getString("raffle_" + owner + "_" + raffleId, null);
    }

    /** Waits for the cloud writes a sale or change starts, as CloudSyncTest does. */
    private void synced() throws Exception {
        List<TicketGridActivity> open = new ArrayList<>();
        for (ActivityController<TicketGridActivity> c : grids) open.add(c.get());
        // Passes the open grids and the threads from before the test, so settle waits for the work
        // these grids started.
        CloudSyncTest.settle(threadsBefore, open);
    }

    private DocumentSnapshot ticketDoc(String raffleDoc, String number) throws Exception {
        synced();
        assertNotNull(raffleDoc);
        Task<DocumentSnapshot> t = FirebaseFirestore.getInstance().collection("raffles").document(raffleDoc)
                .collection("tickets").document(number).get();
        // Lets the main looper deliver the read, so getResult has a value.
        idle();
        return t.getResult();
    }
}
