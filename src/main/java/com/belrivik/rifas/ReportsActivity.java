/*
 * Shows sales totals not tied to any raffle id, a sold versus available pie chart and a vendor
 * list, all taken ready-made from DatabaseHelper's report queries rather than computed here. Any
 * exception during loading falls back to zeroed text and a placeholder chart.
 */
package com.belrivik.rifas;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReportsActivity extends androidx.appcompat.app.AppCompatActivity {
    public TextView tvTotalSold, tvTotalPending, tvTicketsSold, tvPercentSold;
    public PieChart pieChart;
    public RecyclerView recyclerView;
    public VendorReportAdapter vendorAdapter;
    public DatabaseHelper dbHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);

        // Configurar Toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Reportes");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Inicializar componentes
        dbHelper = new DatabaseHelper(this);
        tvTotalSold = findViewById(R.id.tvTotalSold);
        tvTotalPending = findViewById(R.id.tvTotalPending);
        tvTicketsSold = findViewById(R.id.tvTicketsSold);
        tvPercentSold = findViewById(R.id.tvPercentSold);
        pieChart = findViewById(R.id.pieChart);
        recyclerView = findViewById(R.id.recyclerView);

        // Configurar RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        vendorAdapter = new VendorReportAdapter();
        recyclerView.setAdapter(vendorAdapter);

        // Cargar reporte
        try {
            // Totals, counts and the percentage come prebuilt in one ReportData object.
            ReportData report = dbHelper.getReportData();
            // A null report leaves the text views at their layout defaults and the chart unset,
            // without the error placeholders.
            if (report != null) {
                // Mostrar totales
                java.text.NumberFormat format = java.text.NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
                tvTotalSold.setText(format.format(report.totalRecaudado));
                tvTotalPending.setText(format.format(report.totalPendiente));
                tvTicketsSold.setText(String.format("%d de %d", report.ticketsVendidos, report.ticketsTotales));
                // The percentage comes precomputed in the report; e.g. 24.666 shows as 24.7%, with
                // the default locale's decimal mark.
                tvPercentSold.setText(String.format("%.1f%%", report.porcentajeVendido));

                // Configurar gráfico solo si hay tickets
                if (report.ticketsTotales > 0) {
                    setupPieChart(report.ticketsVendidos, report.ticketsTotales - report.ticketsVendidos);
                } else {
                    // Configurar un gráfico vacío si no hay tickets
                    setupPieChart(0, 1);
                }

                // Cargar datos de vendedores
                List<VendorReport> vendors = dbHelper.getVendorReports();
                // A null vendor list is skipped, which leaves the adapter as constructed.
                if (vendors != null) {
                    vendorAdapter.setVendorReports(vendors);
                }
            }
        } catch (Exception e) {
            // Manejar error de forma segura
            e.printStackTrace();
            // Establecer valores por defecto para que la app no se cierre
            tvTotalSold.setText("$0.00");
            tvTotalPending.setText("$0.00");
            tvTicketsSold.setText("0 de 0");
            tvPercentSold.setText("0.0%");
            // Configurar un gráfico vacío en caso de error
            setupPieChart(0, 1);
        }
    }

    /**
     * Always draws exactly two slices, sold and available, as percentages. There is no placeholder
     * slice here, so callers pass 0 and 1 to show an all-available chart. Chart errors are only
     * logged.
     */
    public final void setupPieChart(int ticketsSold, int ticketsAvailable) {
        try {
            ArrayList<PieEntry> entries = new ArrayList<>();
            entries.add(new PieEntry(ticketsSold, "Vendidos"));
            entries.add(new PieEntry(ticketsAvailable, "Disponibles"));

            PieDataSet dataSet = new PieDataSet(entries, "Estado de Boletos");
            // The first color goes to sold, the second to available.
            dataSet.setColors(new int[]{Color.parseColor("#4CAF50"), Color.parseColor("#E0E0E0")});
            dataSet.setValueTextSize(12f);
            dataSet.setValueTextColor(Color.WHITE);

            PieData data = new PieData(dataSet);
            // Labels show shares; e.g. 30 sold and 70 available are labelled about 30.0 % and 70.0
            // %.
            data.setValueFormatter(new PercentFormatter(pieChart));
            pieChart.setData(data);
            pieChart.setUsePercentValues(true);
            pieChart.setEntryLabelTextSize(12f);
            pieChart.setEntryLabelColor(Color.BLACK);

            Description desc = new Description();
            // An empty description suppresses the chart's default description label.
            desc.setText("");
            pieChart.setDescription(desc);
            pieChart.setHoleRadius(40f);
            pieChart.setTransparentCircleRadius(45f);

            // animateY plays a 1000 ms vertical reveal, and invalidate forces a redraw with the
            // new data.
            pieChart.animateY(1000);
            pieChart.invalidate();
        } catch (Exception e) {
            // Si falla el gráfico, no hace nada
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return true;
    }
}
