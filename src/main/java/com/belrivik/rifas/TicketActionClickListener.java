/*
 * Acts as a single click handler for the ticket grid, with mode choosing how the two untyped
 * arguments are cast: a Ticket and a LinearLayout for the form modes, or a filter name String and
 * an ArrayList of Ticket for the export. The export writes one row per ticket into the cache's
 * "exports" folder, adds a statistics block, shows a toast and hands the file to shareCsvFile. Any
 * exception during the export is shown in a long toast instead of being thrown.
 */
package com.belrivik.rifas;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * Click handler. Modes 0 to 3 all open the buyer form for the ticket and hide the given panel. Any
 * other mode exports the given tickets as a CSV report.
 */
public final class TicketActionClickListener implements View.OnClickListener {
    public final int mode;
    public final TicketGridActivity activity;
    /**
     * A Ticket in modes 0 to 3, the filter name String otherwise; onClick casts it according to
     * mode.
     */
    public final Object primary;
    /**
     * The panel to hide in modes 0 to 3, the ArrayList of tickets to export otherwise.
     */
    public final Object secondary;
    public TicketActionClickListener(TicketGridActivity ticketGridActivity, Object primary, Object secondary, int mode) {
        this.mode = mode;
        this.activity = ticketGridActivity;
        this.primary = primary;
        this.secondary = secondary;
    }
    @Override
    public final void onClick(View view) {
        LinearLayout linearLayout;
        Object secondary = this.secondary;
        TicketGridActivity ticketGridActivity = this.activity;
        Object primary = this.primary;
        switch (this.mode) {
            case 0:
                // The form is opened first, and the panel is hidden after it.
                TicketGridActivity.openBuyerForm(ticketGridActivity, ((Ticket) primary).getNumber());
                linearLayout = (LinearLayout) secondary;
                linearLayout.setVisibility(View.GONE);
                return;
            case 1:
                TicketGridActivity.openBuyerForm(ticketGridActivity, ((Ticket) primary).getNumber());
                linearLayout = (LinearLayout) secondary;
                linearLayout.setVisibility(View.GONE);
                return;
            case 2:
                TicketGridActivity.openBuyerForm(ticketGridActivity, ((Ticket) primary).getNumber());
                linearLayout = (LinearLayout) secondary;
                linearLayout.setVisibility(View.GONE);
                return;
            case 3:
                TicketGridActivity.openBuyerForm(ticketGridActivity, ((Ticket) primary).getNumber());
                linearLayout = (LinearLayout) secondary;
                linearLayout.setVisibility(View.GONE);
                return;
            default:
                String filterName = (String) primary;
                ArrayList tickets = (ArrayList) secondary;
                try {
                    // The mkdirs result is ignored; if the folder can't be made, FileWriter throws
                    // and the catch shows the error toast.
                    File exportDir = new File(ticketGridActivity.getCacheDir(), "exports");
                    if (!exportDir.exists()) {
                        exportDir.mkdirs();
                    }
                    // A timestamp to the second keeps reports apart; filter "No Pagados" gives
                    // "Reporte_No_Pagados_<timestamp>.csv".
                    String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                    String fileName = "Reporte_" + filterName.replace(" ", "_") + "_" + timestamp + ".csv";
                    File reportFile = new File(exportDir, fileName);
                    Writer fileWriter = new FileWriter(reportFile);
                    // Eight columns; each row below writes its fields in this same order.
                    fileWriter.append("Número,Nombre,Teléfono,Dirección,Total Pagado,Saldo,Estado,Anotación\n");
                    Iterator it = tickets.iterator();
                    while (it.hasNext()) {
                        Ticket ticket = (Ticket) it.next();
                        // The number, amounts and status are written as they are, while the
                        // free-text fields go through escapeCsv.
                        fileWriter.append(String.valueOf(ticket.getNumber())).append(",");
                        fileWriter.append(TicketGridActivity.escapeCsv(ticket.getBuyerName())).append(",");
                        fileWriter.append(TicketGridActivity.escapeCsv(ticket.getBuyerPhone())).append(",");
                        fileWriter.append(TicketGridActivity.escapeCsv(ticket.getBuyerAddress())).append(",");
                        // Locale.US keeps a dot decimal, so an amount stays one CSV field.
                        fileWriter.append(String.format(Locale.US, "%.2f", ticket.getTotalPaid())).append(",");
                        fileWriter.append(String.format(Locale.US, "%.2f", ticket.getRemainingBalance())).append(",");
                        fileWriter.append(ticket.getStatus().toString()).append(",");
                        fileWriter.append(TicketGridActivity.escapeCsv(ticket.getAnnotation())).append("\n");
                    }
                    // Two blank lines separate the statistics block from the ticket rows.
                    fileWriter.append("\n\n" + ticketGridActivity.getString(R.string.statistics) + "\n");
                    fileWriter.append(ticketGridActivity.getString(R.string.total_tickets) + "," + tickets.size() + "\n");
                    // Paid and remaining totals are added only for the exact filter name "No
                    // Pagados".
                    if (filterName.equals("No Pagados")) {
                        Iterator totalsIterator = tickets.iterator();
                        double totalPaid = 0.0d;
                        double totalRemaining = 0.0d;
                        while (totalsIterator.hasNext()) {
                            Ticket unpaidTicket = (Ticket) totalsIterator.next();
                            totalPaid += unpaidTicket.getTotalPaid();
                            totalRemaining += unpaidTicket.getRemainingBalance();
                        }
                        // Like the rows: a dot decimal and no grouping commas, which would split the
                        // CSV field.
                        fileWriter.append(ticketGridActivity.getString(R.string.total_paid) + ",$" + String.format(Locale.US, "%.2f", Double.valueOf(totalPaid)) + "\n");
                        fileWriter.append(ticketGridActivity.getString(R.string.remaining_balance) + ",$" + String.format(Locale.US, "%.2f", Double.valueOf(totalRemaining)) + "\n");
                    }
                    fileWriter.close();
                    // The toast names only the file, not the folder.
                    Toast.makeText(ticketGridActivity, ticketGridActivity.getString(R.string.info_report_saved, fileName), Toast.LENGTH_LONG).show();
                    ticketGridActivity.shareCsvFile(reportFile);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ticketGridActivity, "Error al exportar: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
        }
    }
}
