/*
 * Builds a per-raffle sales report screen from one raffle and its stored ticket JSON. onCreate
 * reads the raffle, parses the tickets with Gson, and sums paid and pending amounts over tickets
 * that have a buyer. It groups those tickets by vendor, then fills the summary text views, the pie
 * chart and the vendor list; the parsed tickets and vendor rows stay in fields. The share and
 * export actions later read those fields and the already formatted text views, so they depend on
 * onCreate having finished loading.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RaffleReportActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Taken from the RAFFLE_ID extra; -1 when the extra is absent.
     */
    public long raffleId;
    /**
     * Used in the toolbar title, the shared text subject and the CSV file name; null if the extra
     * is missing.
     */
    public String raffleName;
    public TextView tvTotalSold, tvTotalPending, tvTicketsSold, tvPercentSold, tvRaffleName, tvRaffleNumber;
    public PieChart pieChart;
    public RecyclerView recyclerView;
    public ImageButton btnShare, btnExport;
    public VendorReportAdapter vendorAdapter;
    public DatabaseHelper dbHelper;
    /**
     * Parsed tickets, set only when the stored JSON is an array; prices filled in during onCreate
     * remain in these objects for the CSV export.
     */
    public List<com.belrivik.rifas.Ticket> tickets;
    /**
     * Vendor rows built in onCreate and reused by the text share and the CSV export; null if
     * loading failed before they were built.
     */
    public ArrayList<VendorReport> vendorReports;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_raffle_report);

        // Obtener datos del intent
        raffleId = getIntent().getLongExtra("RAFFLE_ID", -1);
        raffleName = getIntent().getStringExtra("RAFFLE_NAME");

        // Configurar Toolbar
        if (getSupportActionBar() != null) {
            // The title uses the raw extra, so a missing name shows as Reporte: null.
            getSupportActionBar().setTitle("Reporte: " + raffleName);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Inicializar componentes
        dbHelper = new DatabaseHelper(this);
        tvTotalSold = findViewById(R.id.tvTotalSold);
        tvTotalPending = findViewById(R.id.tvTotalPending);
        tvTicketsSold = findViewById(R.id.tvTicketsSold);
        tvPercentSold = findViewById(R.id.tvPercentSold);
        tvRaffleName = findViewById(R.id.tvRaffleName);
        tvRaffleNumber = findViewById(R.id.tvRaffleNumber);
        pieChart = findViewById(R.id.pieChart);
        recyclerView = findViewById(R.id.recyclerView);
        btnShare = findViewById(R.id.btnShareReport);
        btnExport = findViewById(R.id.btnExport);

        // Configurar RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        vendorAdapter = new VendorReportAdapter();
        recyclerView.setAdapter(vendorAdapter);

        // Configurar botones
        if (btnShare != null) {
            // Share and export are wired only if the views are found; the Excel and PDF buttons
            // below are looked up without a null check.
            btnShare.setOnClickListener(v -> shareReport());
        }
        if (btnExport != null) {
            btnExport.setOnClickListener(v -> exportToCSV());
        }
        // Both export buttons use one listener class, told apart by the second argument.
        findViewById(R.id.btnExportExcel).setOnClickListener(new ReportClickListener(this, 0));
        findViewById(R.id.btnExportPdf).setOnClickListener(new ReportClickListener(this, 1));

        // Cargar datos
        try {
            Raffle raffle = dbHelper.getRaffleById(raffleId);
            // A missing raffle closes the screen before any value is filled in.
            if (raffle == null) {
                finish();
                return;
            }

            // Mostrar información de la rifa
            tvRaffleName.setText(raffle.getRaffleName());
            if (raffle.getSorteoNumero() != null && !raffle.getSorteoNumero().isEmpty()) {
                tvRaffleNumber.setText("Rifa #" + raffle.getSorteoNumero());
            } else {
                tvRaffleNumber.setText("Sin número de rifa");
            }

            // Obtener tickets
            String ticketsJson = dbHelper.getRaffleTickets(raffleId);
            Log.d("RaffleReport", "Raffle ID: " + raffleId);
            // Logs at most the first 100 characters of the JSON, so a large ticket list does not
            // flood the log.
            Log.d("RaffleReport", "Tickets JSON: " + (ticketsJson != null ? ticketsJson.substring(0, Math.min(ticketsJson.length(), 100)) : "null"));

            double totalSold = 0;
            double totalPending = 0;
            // A ticket counts as sold when its buyer name is non-empty; the money totals sum only
            // over those tickets.
            int ticketsSold = 0;

            // Procesar tickets
            HashMap<String, SalesTotals> vendorMap = new HashMap<>();
            // A range such as "0-49:1" or "GENERAL:0-N:..." holds no sales yet; only its ticket count counts
            if (ticketsJson != null && ticketsJson.trim().startsWith("[")) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<Ticket>>() {}.getType();
                tickets = gson.fromJson(ticketsJson, listType);

                // Obtener el precio del boleto desde la rifa (por si tickets con 0)
                double ticketPrice = 0;
                try {
                    String priceStr = raffle.getPrice();
                    // A non-numeric raffle price falls back to 0, which turns off the price
                    // fill-in below.
                    ticketPrice = Double.parseDouble(priceStr);
                } catch (NumberFormatException e) {
                    ticketPrice = 0;
                }

                Log.d("RaffleReport", "Total tickets found: " + tickets.size());
                Log.d("RaffleReport", "Ticket price: " + ticketPrice);

                for (Ticket ticket : tickets) {
                    if (ticket.getBuyerName() != null && !ticket.getBuyerName().isEmpty()) {
                        ticketsSold++;

                        // Si ticketPrice es 0 pero el ticket tiene compradores, usar el precio de la rifa
                        if (ticket.getTicketPrice() == 0 && ticketPrice > 0) {
                            // Writes the raffle price into the ticket object itself, so the
                            // getters called next see it and the later CSV rows show it.
                            ticket.setTicketPrice(ticketPrice);
                        }
                        // Usar los getters calculados del ticket
                        double payment = ticket.getTotalPaid();
                        double balance = ticket.getRemainingBalance();

                        // FALLBACK: si el pago es 0 o el saldo es igual al precio,
                        // intentar leer directamente de los campos payment y balance
                        if (payment == 0 && ticket.getPayment() != null && !ticket.getPayment().isEmpty()) {
                            try {
                                payment = Double.parseDouble(ticket.getPayment());
                            } catch (NumberFormatException e) {
                                // Mantener payment = 0
                            }
                        }
                        // The balance fallback runs only when the computed balance equals the
                        // raffle price exactly; for example, a price of 100, a balance of 100 and
                        // a balance field of "60" give 60. Unlike the payment fallback,
                        // unparseable text sets the balance to 0 rather than keeping the computed
                        // value.
                        if (balance == ticketPrice && ticket.getBalance() != null && !ticket.getBalance().isEmpty()) {
                            try {
                                balance = Double.parseDouble(ticket.getBalance());
                            } catch (NumberFormatException e) {
                                balance = 0;
                            }
                        }

                        // Log para debugging
                        Log.d("RaffleReport", "Ticket " + ticket.getNumber() +
                              ": payment=" + payment +
                              ", balance=" + balance +
                              ", paymentField=" + ticket.getPayment() +
                              ", balanceField=" + ticket.getBalance());

                        // Every sold ticket adds to the grand totals, including those without a
                        // vendor, so the vendor sums can add up to less than these totals.
                        totalSold += payment;
                        totalPending += balance;

                        // Agrupar por vendedor
                        if (ticket.getVendorName() != null && !ticket.getVendorName().isEmpty()) {
                            String vendor = ticket.getVendorName();
                            SalesTotals totals = vendorMap.get(vendor);
                            if (totals == null) {
                                totals = new SalesTotals();
                                totals.ticketCount = 0;
                                totals.amountPaid = 0;
                                totals.amountDue = 0;
                                vendorMap.put(vendor, totals);
                            }
                            totals.ticketCount++;
                            totals.amountPaid += payment;
                            totals.amountDue += balance;
                        }
                    }
                }
            }

            // Formatear moneda
            NumberFormat format = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            Log.d("RaffleReport", "Final totals - Sold: " + totalSold + ", Pending: " + totalPending + ", Tickets sold: " + ticketsSold);
            tvTotalSold.setText(format.format(totalSold));
            tvTotalPending.setText(format.format(totalPending));
            // Shows sold tickets over the raffle's configured count, e.g. "37 de 150", not over
            // the number of parsed tickets.
            tvTicketsSold.setText(String.format("%d de %d", ticketsSold, raffle.getTicketCount()));

            // Calcular porcentaje
            double percent = raffle.getTicketCount() > 0 ? (ticketsSold * 100.0 / raffle.getTicketCount()) : 0;
            tvPercentSold.setText(String.format("%.1f%%", percent));

            // Configurar gráfico
            setupPieChart(ticketsSold, raffle.getTicketCount() - ticketsSold);

            // Lista de vendedores
            ArrayList<VendorReport> vendors = new ArrayList<>();
            for (java.util.Map.Entry<String, SalesTotals> entry : vendorMap.entrySet()) {
                SalesTotals totals = entry.getValue();
                // Each map entry becomes one VendorReport holding its ticket count, paid sum and
                // pending sum.
                vendors.add(new VendorReport(entry.getKey(), totals.ticketCount, totals.amountPaid, totals.amountDue));
            }
            // The adapter and the vendorReports field share the same list object.
            vendorAdapter.setVendorReports(vendors);
            this.vendorReports = vendors;

        } catch (Exception e) {
            e.printStackTrace();
            tvTotalSold.setText("$0.00");
            tvTotalPending.setText("$0.00");
            tvTicketsSold.setText("0 de 0");
            tvPercentSold.setText("0.0%");
            // Configurar un gráfico vacío en caso de error
            setupPieChart(0, 1);
        }
    }

    /**
     * Draws a sold versus available pie chart shown as percentages. When both counts are zero or
     * less it draws a single placeholder slice, so the chart is never empty. Errors from the chart
     * library are only logged, and the chart keeps its previous state.
     */
    public final void setupPieChart(int ticketsSold, int ticketsAvailable) {
        try {
            ArrayList<PieEntry> entries = new ArrayList<>();
            // Sin boletos vendidos ni disponibles: mostrar una sola porción de marcador
            if (ticketsSold <= 0 && ticketsAvailable <= 0) {
                 entries.add(new PieEntry(1, "Sin datos"));
            } else {
                 entries.add(new PieEntry(ticketsSold, "Vendidos"));
                 entries.add(new PieEntry(ticketsAvailable, "Disponibles"));
            }


            PieDataSet dataSet = new PieDataSet(entries, "Estado de Boletos");
            // Colors are applied in entry order: the first for sold and the second for available.
            // A lone placeholder slice takes the first.
            dataSet.setColors(new int[]{Color.parseColor("#4CAF50"), Color.parseColor("#E0E0E0")});
            dataSet.setValueTextSize(12f);
            dataSet.setValueTextColor(Color.WHITE);

            PieData data = new PieData(dataSet);
            // PercentFormatter together with setUsePercentValues turns the counts into shares;
            // e.g. 37 and 113 are labelled about 24.7 % and 75.3 %.
            data.setValueFormatter(new PercentFormatter(pieChart));
            pieChart.setData(data);
            pieChart.setUsePercentValues(true);
            pieChart.setEntryLabelTextSize(12f);
            pieChart.setEntryLabelColor(Color.BLACK);

            Description desc = new Description();
            // An empty description hides the library's default description label.
            desc.setText("");
            pieChart.setDescription(desc);
            pieChart.setHoleRadius(40f);
            pieChart.setTransparentCircleRadius(45f);

            pieChart.animateY(1000);
            pieChart.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Lets the user choose between text and CSV sharing: item 0 builds a text summary, and any
     * other item writes and shares the CSV.
     */
    private void shareReport() {
        // Mostrar opciones para compartir como texto o como archivo CSV
        try {
            String[] options = {"Compartir como Texto (Resumen)", "Compartir como Archivo CSV (Excel)"};
            
            new android.app.AlertDialog.Builder(this)
                .setTitle("Compartir Reporte")
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        shareAsText();
                    } else {
                        exportToCSVAndShare();
                    }
                })
                .show();

        } catch (Exception e) {
            Toast.makeText(this, "Error al compartir: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    private void shareAsText() {
        try {
            // Shares the summary through the system chooser as plain text, with the raffle name in
            // the subject.
            String sharedText = buildShareableReportText();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Reporte de Rifa - " + raffleName);
            startActivity(Intent.createChooser(shareIntent, "Compartir reporte como texto"));
        } catch (Exception e) {
             Toast.makeText(this, "Error al generar texto: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a chat-style summary from the current text views and vendorReports. The money lines
     * parse the displayed currency text back into numbers after removing commas and dollar signs:
     * "$1,234.50" becomes 1234.5 and is formatted again. Text that does not parse throws, and
     * shareAsText reports the error in a toast.
     */
    private String buildShareableReportText() {
        StringBuilder sb = new StringBuilder();
        NumberFormat nf = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
        
        sb.append("📊 *REPORTE DE RIFA* 📊\n");
        sb.append("🎟️ *").append(raffleName).append("*\n\n");
        
        sb.append("💰 *Resumen Financiero:*\n");
        sb.append("- Total Recaudado: ").append(nf.format(Double.parseDouble(tvTotalSold.getText().toString().replace(",", "").replace("$", "")))).append("\n");
        sb.append("- Total Pendiente: ").append(nf.format(Double.parseDouble(tvTotalPending.getText().toString().replace(",", "").replace("$", "")))).append("\n");
        
        sb.append("\n🎫 *Ventas:*\n");
        sb.append("- ").append(tvTicketsSold.getText()).append("\n");
        sb.append("- Completado: ").append(tvPercentSold.getText()).append("\n");

        if (vendorReports != null && !vendorReports.isEmpty()) {
            sb.append("\n👥 *Top Vendedores:*\n");
            // Vendors appear in vendorReports order, which comes from the HashMap and is not
            // ranked; null rows are skipped, and a null name prints as Sin Nombre.
            for (VendorReport v : vendorReports) {
                if (v == null) continue;
                sb.append("- ").append(v.getVendorName() != null ? v.getVendorName() : "Sin Nombre");
                sb.append(": ").append(v.ticketCount).append(" tickets (").append(nf.format(v.totalPayment)).append(")\n");
            }
        }
        
        sb.append("\nGenerado por App Rifas Kiosco");
        return sb.toString();
    }
    
    // Genera el CSV completo y lo comparte
    private void exportToCSVAndShare() {
        try {
            // Writes into a reports folder inside the app's external files directory, creating the
            // folder on first use.
            File path = new File(getExternalFilesDir(null), "reports");
            if (!path.exists()) {
                path.mkdirs();
            }

            // Spaces and slashes become underscores, and a timestamp to the second is appended.
            // For example, a raffle named Gran Rifa/2 gives Reporte_Gran_Rifa_2_ followed by the
            // timestamp and .csv. Two exports in the same second reuse the name, and FileWriter
            // overwrites the first file.
            String fileName = "Reporte_" + raffleName.replace(" ", "_").replace("/", "_") + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new java.util.Date()) + ".csv";
            File file = new File(path, fileName);

            FileWriter writer = new FileWriter(file);

            writer.append(escapeCsv("REPORTE DE RIFA: " + raffleName) + "\n");
            // The second line is the export time in day/month/year order.
            writer.append(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new java.util.Date()) + "\n\n");

            writer.append("RESUMEN GENERAL\n");
            // Summary values are copied from the text views with commas removed so each stays in
            // one CSV column; "$1,234.50" becomes "$1234.50".
            writer.append("Total Recaudado,").append(tvTotalSold.getText().toString().replace(",", "")).append("\n");
            writer.append("Total Pendiente,").append(tvTotalPending.getText().toString().replace(",", "")).append("\n");
            // Written unescaped; this text is built as "N de M" with plain integers, so it holds
            // no commas.
            writer.append("Boletos Vendidos,").append(tvTicketsSold.getText().toString()).append("\n");
            writer.append("Porcentaje Vendido,").append(escapeCsv(tvPercentSold.getText().toString())).append("\n");
            writer.append("\n");

            writer.append("DATOS DE BOLETOS COMPLETOS\n");
            writer.append("#,Vendedor,Comprador,Telefono,CURP,Precio,Pagado,Pendiente\n");

            // One row per parsed ticket, sold or not; prices filled in during onCreate appear
            // here.
            if (tickets != null) {
                for (Ticket ticket : tickets) {
                    writer.append(String.valueOf(ticket.getNumber())).append(",");
                    writer.append(escapeCsv(ticket.getVendorName())).append(",");
                    writer.append(escapeCsv(ticket.getBuyerName())).append(",");
                    writer.append(escapeCsv(ticket.getBuyerPhone())).append(",");
                    writer.append(escapeCsv(ticket.getCurp())).append(",");
                    writer.append(String.valueOf(ticket.getTicketPrice())).append(",");
                    writer.append(String.valueOf(ticket.getTotalPaid())).append(",");
                    writer.append(String.valueOf(ticket.getRemainingBalance()));
                    writer.append("\n");
                }
            }

            writer.append("\n");
            writer.append("RESUMEN POR VENDEDOR\n");
            writer.append("Vendedor,Boletos,Pagado,Pendiente\n");

            if (vendorReports != null) {
                for (VendorReport report : vendorReports) {
                    writer.append(escapeCsv(report.getVendorName())).append(",");
                    writer.append(String.valueOf(report.ticketCount)).append(",");
                    writer.append(String.valueOf(report.totalPayment)).append(",");
                    writer.append(String.valueOf(report.totalBalance));
                    writer.append("\n");
                }
            }

            // The writer must be closed, which flushes the contents, before the file is handed to
            // other apps.
            writer.close();

            shareCsvFile(file);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error al crear CSV: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Exporta el reporte a CSV y abre el selector para compartirlo
    private void exportToCSV() {
               // Writes the same layout as exportToCSVAndShare, except that a null raffle name
               // becomes Reporte_Rifa in both the file name and the title line.
               try {
                   // Nombre por defecto si no hay nombre de rifa
                   String safeRaffleName = (raffleName != null) ? raffleName : "Reporte_Rifa";
                   
                   File path = new File(getExternalFilesDir(null), "reports");
                   if (!path.exists()) path.mkdirs();
                   
                   String fileName = "Reporte_" + safeRaffleName.replace(" ", "_").replace("/", "_") + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new java.util.Date()) + ".csv";
                   File file = new File(path, fileName);
                   
                   FileWriter writer = new FileWriter(file);
                   
                   writer.append(escapeCsv("REPORTE DE RIFA: " + safeRaffleName) + "\n");
                   writer.append(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new java.util.Date()) + "\n\n");
                   
                   writer.append("RESUMEN GENERAL\n");
                   writer.append("Total Recaudado,").append(tvTotalSold.getText().toString().replace(",", "")).append("\n");
                   writer.append("Total Pendiente,").append(tvTotalPending.getText().toString().replace(",", "")).append("\n");
                   writer.append("Boletos Vendidos,").append(tvTicketsSold.getText().toString()).append("\n");
                   writer.append("Porcentaje Vendido,").append(escapeCsv(tvPercentSold.getText().toString())).append("\n");
                   writer.append("\n");
                   
                   writer.append("DATOS DE BOLETOS COMPLETOS\n");
                   writer.append("#,Vendedor,Comprador,Telefono,CURP,Precio,Pagado,Pendiente\n");
                   
                   // Detalle de cada boleto
                   if (tickets != null) {
                       for (Ticket ticket : tickets) {
                           writer.append(String.valueOf(ticket.getNumber())).append(",");
                           writer.append(escapeCsv(ticket.getVendorName())).append(",");
                           writer.append(escapeCsv(ticket.getBuyerName())).append(",");
                           writer.append(escapeCsv(ticket.getBuyerPhone())).append(",");
                           writer.append(escapeCsv(ticket.getCurp())).append(",");
                           writer.append(String.valueOf(ticket.getTicketPrice())).append(",");

                           writer.append(String.valueOf(ticket.getTotalPaid())).append(",");
                           writer.append(String.valueOf(ticket.getRemainingBalance()));
                           writer.append("\n");
                       }
                   }
                   
                   writer.append("\n");
                   writer.append("RESUMEN POR VENDEDOR\n");
                   writer.append("Vendedor,Boletos,Pagado,Pendiente\n");
                   
                   // Resumen por vendedor
                   if (vendorReports != null) {
                       for (VendorReport report : vendorReports) {
                           writer.append(escapeCsv(report.getVendorName())).append(",");
                           writer.append(String.valueOf(report.ticketCount)).append(",");
                           writer.append(String.valueOf(report.totalPayment)).append(",");
                           writer.append(String.valueOf(report.totalBalance));
                           writer.append("\n");
                       }
                   }
                   
                   writer.close();
                   
                   shareCsvFile(file);
                   
               } catch (Exception e) {
                   e.printStackTrace();
                   Toast.makeText(this, "Error al crear CSV: " + e.getMessage(), Toast.LENGTH_LONG).show();
               }
         
    }

    /**
     * Quotes a field only when needed. A value holding a comma, a double quote or a newline is
     * wrapped in quotes with inner quotes doubled, so say "hi" becomes "say ""hi""". Null becomes
     * an empty field.
     */
    public static String escapeCsv(String value) {
        if (value == null) {
            return "";
        }
        if (value.contains(",") || value.contains("\"") || value.contains("\n")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }
    
    /**
     * Hands the file to other apps through FileProvider, using the package name plus .fileprovider
     * as the authority. The file must sit under a path that this provider is set up to share, or
     * getUriForFile throws. The read-permission flag lets the receiving app open the content URI.
     */
    public final void shareCsvFile(File file) {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/csv");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Reporte Completo de Rifa");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        
        startActivity(Intent.createChooser(shareIntent, "Compartir reporte"));
    }
}
