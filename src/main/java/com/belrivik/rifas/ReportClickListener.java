/*
 * Runs one of three button actions chosen by the action code, each casting the same activity to
 * the screen it expects. Code 0 writes a CSV report of a RaffleReportActivity into the cache
 * exports folder, built from its raffle name, summary text views, vendorReports and tickets, then
 * hands the file to shareCsvFile. Code 1 only shows a toast. Any other code validates the
 * RegisterActivity fields and starts Firebase email sign-up, routing success and failure to
 * listeners that share one RegisterResultCallback.
 */
package com.belrivik.rifas;

import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Listener consolidado para exportar reportes y para el botón de registro
 */
public final class ReportClickListener implements View.OnClickListener {
    public final int action; // 0 = excel, 1 = pdf, otro = register button
    public final androidx.appcompat.app.AppCompatActivity activity;

    public ReportClickListener(androidx.appcompat.app.AppCompatActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        androidx.appcompat.app.AppCompatActivity activity = this.activity;
        switch (action) {
            case 0: {
                // Exportar Excel (CSV)
                RaffleReportActivity reportActivity = (RaffleReportActivity) activity;
                try {
                    File exportDir = new File(reportActivity.getCacheDir(), "exports");
                    // mkdirs creates the folder and any missing parents on the first export; its
                    // result is not checked, so a failure shows up as an exception when FileWriter
                    // opens the file.
                    if (!exportDir.exists()) {
                        exportDir.mkdirs();
                    }
                    // The timestamp keeps file names unique per second, for example
                    // Reporte_Completo_Rifa_Mayo_20240105_143000.csv. Spaces and slashes in the
                    // raffle name are replaced, so the file stays in the exports folder.
                    String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                    String fileName = "Reporte_Completo_" + reportActivity.raffleName.replace(" ", "_").replace("/", "_") + "_" + timestamp + ".csv";
                    File exportFile = new File(exportDir, fileName);
                    // FileWriter overwrites an existing file of the same name.
                    Writer writer = new FileWriter(exportFile);
                    // Each summary row is a label cell, a comma and a value cell, and blank lines
                    // separate the sections.
                    writer.append("REPORTE COMPLETO DE RIFA\n");
                    writer.append("Rifa:," + RaffleReportActivity.escapeCsv(reportActivity.raffleName) + "\n");
                    writer.append("Fecha de exportación:,"
                            + new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date())
                            + "\n\n");
                    writer.append("RESUMEN GENERAL\n");
                    // The summary values are copied from the on-screen text, so they match what
                    // the user sees at export time; quoted, as "$1,700.00" or "30,0%" hold commas.
                    writer.append("Total recaudado:," + RaffleReportActivity.escapeCsv(reportActivity.tvTotalSold.getText().toString()) + "\n");
                    writer.append("Pendiente por cobrar:," + RaffleReportActivity.escapeCsv(reportActivity.tvTotalPending.getText().toString()) + "\n");
                    writer.append("Boletos vendidos:," + reportActivity.tvTicketsSold.getText().toString() + "\n");
                    writer.append("Porcentaje de venta:," + RaffleReportActivity.escapeCsv(reportActivity.tvPercentSold.getText().toString()) + "\n\n");
                    writer.append("REPORTE POR VENDEDOR\n");
                    writer.append("Vendedor,Boletos Vendidos,Total Cobrado,Saldo Pendiente\n");
                    ArrayList<VendorReport> summaries = reportActivity.vendorReports;
                    // A null vendorReports or tickets list leaves that section with only its
                    // header row, and the file is still written.
                    if (summaries != null) {
                        for (VendorReport summary : summaries) {
                            // Each vendor row has four cells in header order, for example
                            // "Ana,12,$240.00,$60.00".
                            writer.append(RaffleReportActivity.escapeCsv(summary.vendorName)).append(",");
                            writer.append(String.valueOf(summary.ticketCount)).append(",");
                            // Amounts keep a decimal point whatever the device locale, so "$1.50"
                            // stays one CSV cell.
                            writer.append(String.format(Locale.US, "$%.2f", summary.totalPayment)).append(",");
                            writer.append(String.format(Locale.US, "$%.2f", summary.totalBalance)).append("\n");
                        }
                    }
                    writer.append("\n\nDETALLE DE BOLETOS VENDIDOS\n");
                    writer.append("Número,Comprador,Teléfono,Dirección,Total Pagado,Saldo,Estado,Vendedor,Anotación\n");
                    List<Ticket> tickets = reportActivity.tickets;
                    if (tickets != null) {
                        for (Ticket ticket : tickets) {
                            // Only sold tickets get a row, so the detail can have fewer rows than
                            // there are tickets.
                            if (ticket.isSold()) {
                                writer.append(String.valueOf(ticket.getNumber())).append(",");
                                writer.append(RaffleReportActivity.escapeCsv(ticket.getBuyerName())).append(",");
                                writer.append(RaffleReportActivity.escapeCsv(ticket.getBuyerPhone())).append(",");
                                writer.append(RaffleReportActivity.escapeCsv(ticket.getBuyerAddress())).append(",");
                                writer.append(String.format(Locale.US, "$%.2f", ticket.getTotalPaid())).append(",");
                                writer.append(String.format(Locale.US, "$%.2f", ticket.getRemainingBalance())).append(",");
                                // The status is written through toString without escapeCsv, so its
                                // text must not contain a comma.
                                writer.append(ticket.getStatus().toString()).append(",");
                                writer.append(RaffleReportActivity.escapeCsv(ticket.getVendorName())).append(",");
                                writer.append(RaffleReportActivity.escapeCsv(ticket.getAnnotation())).append("\n");
                            }
                        }
                    }
                    // The writer is closed before the toast and the share, so the shared file
                    // holds every row.
                    writer.close();
                    Toast.makeText(reportActivity, "Reporte Excel exportado: " + fileName, Toast.LENGTH_LONG).show();
                    // shareCsvFile runs only after a full write; any exception above skips it and
                    // shows the error message instead.
                    reportActivity.shareCsvFile(exportFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(reportActivity, "Error al exportar: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
            }
                
            case 1: {
                // Exportar PDF
                RaffleReportActivity reportActivity = (RaffleReportActivity) activity;
                Toast.makeText(reportActivity, "Exportación a PDF en desarrollo", Toast.LENGTH_SHORT).show();
                break;
            }
                
            default: {
                // Register button
                RegisterActivity registerActivity = (RegisterActivity) activity;
                String email = InputText.trimmedText(registerActivity.emailInput);
                String password = InputText.trimmedText(registerActivity.passwordInput);
                String confirmPassword = InputText.trimmedText(registerActivity.confirmPasswordInput);
                // Checks run in order: all fields filled, email pattern, matching passwords,
                // length of at least 6; only the first failure is shown.
                if (!email.isEmpty() && !password.isEmpty() && !confirmPassword.isEmpty()) {
                    if (!email.matches("^[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$")) {
                        Toast.makeText(registerActivity, "Solo se permite registro con correo electrónico válido",
                                Toast.LENGTH_SHORT).show();
                    } else if (!password.equals(confirmPassword)) {
                        Toast.makeText(registerActivity, "Las contraseñas no coinciden", Toast.LENGTH_SHORT).show();
                    } else if (password.length() < 6) {
                        Toast.makeText(registerActivity, "La contraseña debe tener al menos 6 caracteres", Toast.LENGTH_SHORT).show();
                    } else {
                        // setLoading(true) runs before the request is sent, and nothing in this
                        // listener turns it off again.
                        registerActivity.setLoading(true);
                        com.belrivik.rifas.firebase.AuthService authService = registerActivity.authService;
                        // One callback, built with the email, password and 20, is shared by the
                        // success listener (code 1) and the failure listener (code 2).
                        RegisterResultCallback callback = new RegisterResultCallback(registerActivity, email, password, 20);
                        authService.auth.createUserWithEmailAndPassword(email, password)
                                .addOnSuccessListener(new com.belrivik.rifas.firebase.SignUpSuccessListener(authService,
                                        email, callback, 1))
                                .addOnFailureListener(new com.belrivik.rifas.firebase.CallbackFailureListener(callback, 2));
                    }
                } else {
                    Toast.makeText(registerActivity, "Por favor complete todos los campos", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
