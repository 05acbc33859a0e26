/*
 * Robolectric tests for raffle reports. A raffle is seeded through DatabaseHelper with its tickets
 * serialized by Gson, and the report is opened by clicking the first row of
 * SelectRaffleReportActivity. The tests read the summary text views, pull the pie chart's entries
 * and the seller RecyclerView rows through small helpers, and check the chooser intents and CSV
 * files the share and export buttons produce. Each test uses a unique owner, so the picker lists
 * only that test's raffles.
 */
package com.belrivik.rifas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/** Reports (issue 9): one raffle's report, its sharing and exports, and the report of all raffles. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * The nanoTime suffix keeps each test's raffles out of other tests' picker lists.
     */
    private final String owner = "ana" + System.nanoTime() + "@correo.mx";
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /** FileProvider keeps the roots of the first test's data dir in a static cache; each test has its own. */
    @Before
    public void forgetFileProviderRoots() {
        // ReflectionHelpers throws if the static field is not found, so a renamed field fails
        // every test here at setup.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** A raffle of 10 tickets at $100 as the ticket grid saves it: 3 sold by two sellers. */
    private long seedRaffle() {
        // This overload takes three extra values; the last, "77", is what the report shows as
        // "Rifa #77". The price is a string and the date uses day/month/year.
        long id = db.addRaffle(owner, "Rifa Mayo", owner, "100", "30/05/2025", "Lotería Nacional", 10, null, null, "77");
        List<Ticket> tickets = new ArrayList<>();
        // Ten tickets, numbered 0 to 9 at price 100; the ones not passed to sell keep their
        // default unsold state.
        for (int i = 0; i < 10; i++) {
            Ticket ticket = new Ticket(i);
            ticket.setTicketPrice(100);
            tickets.add(ticket);
        }
        // One ticket is paid in full (100), one pays 50 and one pays 20. That makes 170 collected
        // and 0 + 50 + 80 = 130 pending, across two sellers.
        sell(tickets.get(1), "Luis", "Pedro", 100);
        sell(tickets.get(2), "Marta", "Pedro", 50);
        // The buyer name contains a comma, so CSV exports must quote it.
        sell(tickets.get(3), "Rosa, Díaz", "Juana", 20);
        // Tickets are stored as one JSON string, the same form the report reads back.
        db.updateRaffleTickets(id, new Gson().toJson(tickets));
        return id;
    }

    private static void sell(Ticket ticket, String buyer, String seller, double paid) {
        ticket.setSold(true);
        ticket.setBuyerName(buyer);
        ticket.setBuyerPhone("5551234567");
        ticket.setVendorName(seller);
        ticket.addPaymentHistory(new PaymentRecord(paid, "Efectivo", seller));
        // Amounts are formatted with Locale.US, so the stored strings always use a decimal point,
        // for example "50.00", whatever the default locale.
        ticket.setPayment(String.format(java.util.Locale.US, "%.2f", paid));
        // The balance assumes the fixed price of 100 set in seedRaffle; paid 20 stores "80.00".
        ticket.setBalance(String.format(java.util.Locale.US, "%.2f", 100 - paid));
    }

    private Intent selectIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectRaffleReportActivity.class);
        intent.putExtra("USERNAME", owner);
        intent.putExtra("USER_TYPE", "OWNER");
        return intent;
    }

    /** Opens the report the way the user gets there: the raffle picked in SelectRaffleReportActivity. */
    private RaffleReportActivity openReport() {
        SelectRaffleReportActivity select = Robolectric.buildActivity(SelectRaffleReportActivity.class, selectIntent()).setup().get();
        ListView list = select.findViewById(R.id.raffleReportList);
        // Position 0 is the only raffle, or the first one, that this owner's picker lists.
        list.performItemClick(null, 0, 0);
        Intent report = shadowOf(select).getNextStartedActivity();
        assertEquals(RaffleReportActivity.class.getName(), report.getComponent().getClassName());
        return Robolectric.buildActivity(RaffleReportActivity.class, report).setup().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<PieEntry> slices(android.app.Activity activity) {
        // The chart's data is read from its "data" field by reflection; entry 0 holds sold tickets
        // and entry 1 available ones.
        PieData data = ReflectionHelpers.getField((PieChart) activity.findViewById(R.id.pieChart), "data");
        return data.getDataSet().getEntries();
    }

    private static void collectTexts(View view, List<String> out) {
        // Depth-first walk that collects every TextView's text in child order.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * One string per attached row, its texts joined by " | ". The TreeSet makes the comparison
     * ignore row order and merges identical rows.
     */
    private static TreeSet<String> sellerRows(android.app.Activity activity) {
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        TreeSet<String> out = new TreeSet<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(rows.getChildAt(i), texts);
            out.add(String.join(" | ", texts));
        }
        return out;
    }

    private static Intent chosen(android.app.Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String read(File file) throws Exception {
        // Decoding as UTF-8 keeps the accented buyer name intact for the contains checks.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void raffleReportShowsMoneyTicketsChartAndSellers() {
        long id = seedRaffle();
        RaffleReportActivity report = openReport();
        assertEquals(id, report.raffleId);
        assertEquals("Rifa Mayo", text(report, R.id.tvRaffleName));
        assertEquals("Rifa #77", text(report, R.id.tvRaffleNumber));
        // 100 + 50 + 20 collected gives $170.00; the balances 0 + 50 + 80 give $130.00 pending.
        assertEquals("$170.00", text(report, R.id.tvTotalSold));
        assertEquals("$130.00", text(report, R.id.tvTotalPending));
        assertEquals("3 de 10", text(report, R.id.tvTicketsSold));
        // Three sold out of ten is 30.0%, with one decimal.
        assertEquals("30.0%", text(report, R.id.tvPercentSold));
        List<PieEntry> pie = slices(report);
        assertEquals("Vendidos", pie.get(0).getLabel());
        assertEquals(3f, pie.get(0).getValue(), 0f);
        assertEquals("Disponibles", pie.get(1).getLabel());
        assertEquals(7f, pie.get(1).getValue(), 0f);
        TreeSet<String> rows = new TreeSet<>();
        // Each seller row shows ticket count, amount collected and balance still owed for that
        // seller's tickets.
        rows.add("Juana | Boletos vendidos: 1 | Recaudado: $20.00 | Pendiente: $80.00");
        rows.add("Pedro | Boletos vendidos: 2 | Recaudado: $150.00 | Pendiente: $50.00");
        assertEquals(rows, sellerRows(report));
    }

    @Test
    public void reportCountsTicketsStoredAsRangeAndClosesForMissingRaffle() {
        // A seller's sub-raffle as VendorCreationListener stores it, before its JSON is built
        long id = db.addRaffle(owner, "Rifa Mayo - Vendedor 1", "Vendedor 1", "100", "30/05/2025", "Pendiente", 50, null, null, "78");
        // Tickets are stored as the range text "0-49:1" instead of JSON. The report must count
        // these as 50 unsold tickets: $0.00, "0 de 50", 0.0% and 50 in the available slice.
        db.updateRaffleTickets(id, "0-49:1");
        RaffleReportActivity report = openReport();
        assertEquals("$0.00", text(report, R.id.tvTotalSold));
        assertEquals("0 de 50", text(report, R.id.tvTicketsSold));
        assertEquals("0.0%", text(report, R.id.tvPercentSold));
        assertEquals(50f, slices(report).get(1).getValue(), 0f);

        Intent missing = new Intent(RuntimeEnvironment.getApplication(), RaffleReportActivity.class);
        // Adding 1000 to a fresh id points at no row, so the report closes itself.
        missing.putExtra("RAFFLE_ID", id + 1000);
        missing.putExtra("RAFFLE_NAME", "Otra");
        assertTrue(Robolectric.buildActivity(RaffleReportActivity.class, missing).setup().get().isFinishing());
    }

    @Test
    public void shareReportAsTextOrAsCsvFile() throws Exception {
        seedRaffle();
        RaffleReportActivity report = openReport();
        report.findViewById(R.id.btnShareReport).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the share dialog sends the report as plain text; item 1 sends it as a CSV
        // file.
        shadowOf(dialog).clickOnItem(0);
        Intent text = chosen(report);
        assertEquals("text/plain", text.getType());
        String body = text.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Rifa Mayo") && body.contains("Total Recaudado: $170.00")
                && body.contains("Total Pendiente: $130.00") && body.contains("3 de 10")
                && body.contains("Pedro: 2 tickets ($150.00)"));

        report.findViewById(R.id.btnShareReport).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent csv = chosen(report);
        assertEquals("text/csv", csv.getType());
        Uri uri = csv.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.belrivik.rifas.fileprovider", uri.getAuthority());
        // The read-URI grant lets the receiving app open the FileProvider URI.
        assertTrue((csv.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File[] files = new File(report.getExternalFilesDir(null), "reports").listFiles();
        // Only one file in "reports" means this share wrote a single CSV, and the URI points at
        // that file.
        assertEquals(1, files.length);
        assertTrue(uri.getPath().endsWith(files[0].getName()));
        assertTrue(read(files[0]).contains("Boletos Vendidos,3 de 10"));
    }

    @Test
    public void exportReportToCsv() throws Exception {
        seedRaffle();
        RaffleReportActivity report = openReport();
        report.findViewById(R.id.btnExport).performClick();
        assertEquals("text/csv", chosen(report).getType());
        File[] files = new File(report.getExternalFilesDir(null), "reports").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("Reporte_Rifa_Mayo_"));
        String csv = read(files[0]);
        assertTrue(csv, csv.startsWith("REPORTE DE RIFA: Rifa Mayo\n"));
        assertTrue(csv, csv.contains("Total Recaudado,$170.00\nTotal Pendiente,$130.00\nBoletos Vendidos,3 de 10\nPorcentaje Vendido,30.0%\n"));
        // In this export, ticket rows hold raw doubles (100.0, 20.0, 80.0) rather than currency
        // strings. The comma-bearing buyer name is quoted, and the column after the phone is
        // empty.
        assertTrue(csv, csv.contains("3,Juana,\"Rosa, Díaz\",5551234567,,100.0,20.0,80.0\n"));
        // Unsold tickets are listed too, with empty buyer fields and the full 100.0 as balance.
        assertTrue(csv, csv.contains("0,,,,,100.0,0.0,100.0\n"));
        assertTrue(csv, csv.contains("Vendedor,Boletos,Pagado,Pendiente\n"));
        assertTrue(csv, csv.contains("Pedro,2,150.0,50.0\n"));
    }

    @Test
    public void fullExportWritesSummarySellersAndSoldTicketsAndPdfIsPending() throws Exception {
        seedRaffle();
        RaffleReportActivity report = openReport();
        report.findViewById(R.id.btnExportExcel).performClick();
        // The full export is written to the cache "exports" directory, not to external files.
        File[] files = new File(report.getCacheDir(), "exports").listFiles();
        assertEquals(1, files.length);
        assertEquals("Reporte Excel exportado: " + files[0].getName(), ShadowToast.getTextOfLatestToast());
        assertTrue(files[0].getName().startsWith("Reporte_Completo_Rifa_Mayo_"));
        assertTrue(chosen(report).getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(files[0].getName()));
        String csv = read(files[0]);
        assertTrue(csv, csv.contains("Rifa:,Rifa Mayo\n"));
        assertTrue(csv, csv.contains("Total recaudado:,$170.00\nPendiente por cobrar:,$130.00\nBoletos vendidos:,3 de 10\nPorcentaje de venta:,30.0%\n"));
        assertTrue(csv, csv.contains("Pedro,2,$150.00,$50.00\n"));
        assertTrue(csv, csv.contains("Juana,1,$20.00,$80.00\n"));
        // A ticket paid 100 of 100 is FULLY_PAID; the one paid 20 below is PARTIAL_PAID.
        assertTrue(csv, csv.contains("1,Luis,5551234567,,$100.00,$0.00,FULLY_PAID,Pedro,\n"));
        assertTrue(csv, csv.contains("3,\"Rosa, Díaz\",5551234567,,$20.00,$80.00,PARTIAL_PAID,Juana,\n"));
        String details = csv.substring(csv.indexOf("DETALLE DE BOLETOS VENDIDOS"));
        // Five lines from the heading to the end. Only the three sold tickets appear here, and an
        // unsold ticket row would push the count past five.
        assertEquals(5, details.split("\n").length);

        report.findViewById(R.id.btnExportPdf).performClick();
        // The PDF button only shows this toast; no file is checked.
        assertEquals("Exportación a PDF en desarrollo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullExportKeepsEachAmountInOneCellUnderADecimalCommaLocale() throws Exception {
        Locale device = Locale.getDefault();
        // Under es_ES the decimal separator is a comma, so the percentage becomes "30,0%" and must
        // be quoted to stay in one cell.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            seedRaffle();
            RaffleReportActivity report = openReport();
            report.findViewById(R.id.btnExportExcel).performClick();
            String csv = read(new File(report.getCacheDir(), "exports").listFiles()[0]);
            assertTrue(csv, csv.contains("Porcentaje de venta:,\"30,0%\"\n"));
            // Money amounts still use a point under this locale, so they need no quoting.
            assertTrue(csv, csv.contains("Pedro,2,$150.00,$50.00\n"));
            assertTrue(csv, csv.contains("1,Luis,5551234567,,$100.00,$0.00,FULLY_PAID,Pedro,\n"));
        } finally {
            // The default locale is JVM-wide, so it is restored for the tests that run after this
            // one.
            Locale.setDefault(device);
        }
    }

    @Test
    public void reportOfAllRafflesOpensFromReportPicker() {
        seedRaffle();
        long range = db.addRaffle(owner, "Rifa Mayo - Vendedor 1", "Vendedor 1", "100", "30/05/2025", "Pendiente", 50, null, null, "78");
        // The range sub-raffle adds 50 unsold tickets, so the totals become 3 of 60 (5.0%) with 57
        // available, while the money stays at 170 and 130.
        db.updateRaffleTickets(range, "0-49:1");
        SelectRaffleReportActivity select = Robolectric.buildActivity(SelectRaffleReportActivity.class, selectIntent()).setup().get();
        select.findViewById(R.id.btnAllReports).performClick();
        Intent all = shadowOf(select).getNextStartedActivity();
        assertEquals(ReportsActivity.class.getName(), all.getComponent().getClassName());

        ReportsActivity reports = Robolectric.buildActivity(ReportsActivity.class, all).setup().get();
        // The all-raffles totals are checked only after queued main-looper tasks have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("$170.00", text(reports, R.id.tvTotalSold));
        assertEquals("$130.00", text(reports, R.id.tvTotalPending));
        assertEquals("3 de 60", text(reports, R.id.tvTicketsSold));
        assertEquals("5.0%", text(reports, R.id.tvPercentSold));
        assertEquals(57f, slices(reports).get(1).getValue(), 0f);
        TreeSet<String> rows = sellerRows(reports);
        assertTrue(rows.toString(), rows.contains("Pedro | Boletos vendidos: 2 | Recaudado: $150.00 | Pendiente: $50.00"));
        // The sub-raffle has no sold tickets and adds no seller row, so only the two sellers with
        // sales remain.
        assertEquals(2, rows.size());
    }
}
