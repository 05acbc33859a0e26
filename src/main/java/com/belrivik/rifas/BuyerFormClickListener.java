/*
 * Handles the buyer form's buttons, with the action code chosen at construction picking the
 * behavior: close, save and then open the share screen, save only, or close with a cancelled
 * result. Both saving paths run validatePayment first and call saveTicket only when it passes. The
 * share path runs after saving: it reads the form fields and the activity's raffle data and packs
 * them as intent extras for TicketShareActivity, with payment history and methods turned into JSON
 * by Gson. Failures while building or starting that intent are caught and shown as a toast, and
 * the saved ticket stays saved.
 */
package com.belrivik.rifas;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.List;

/**
 * Listener consolidado para botones de formulario de comprador
 */
public final class BuyerFormClickListener implements View.OnClickListener {
    public final int action; // 0 = cancelar, 1 = compartir, 2 = guardar, otro = cancelar con resultado
    public final BuyerFormActivity activity;

    public BuyerFormClickListener(BuyerFormActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        BuyerFormActivity activity = this.activity;
        switch (action) {
            case 0:
                // Action 0 finishes without setting a result, unlike the default branch, which
                // sets RESULT_CANCELED first.
                activity.finish();
                break;
                
            case 1:
                Log.d("BuyerFormActivity", "Botón aceptar y compartir presionado");
                // Nothing is saved or opened when validatePayment returns false.
                if (BuyerFormActivity.validatePayment(activity)) {
                    // This button opens the share screen itself, so the grid must not open it again.
                    activity.autoShareCheck.setChecked(false);
                    // Saving comes before the intent is built, so an error while opening the share
                    // screen does not undo the save.
                    BuyerFormActivity.saveTicket(activity);
                    Log.d("BuyerFormActivity", "Ticket guardado, procediendo a compartir");
                    try {
                        Log.d("BuyerFormActivity", "openShareActivity: Iniciando TicketShareActivity");
                        Intent intent = new Intent(activity, TicketShareActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("SORTEO_NUMERO", activity.sorteoNumber);
                        intent.putExtra("RAFFLE_NAME", activity.raffleName);
                        intent.putExtra("ORGANIZER", activity.organizer);
                        intent.putExtra("LOTTERY", activity.lottery);
                        intent.putExtra("DATE", activity.date);
                        // Line breaks in DISPLAY_NUMBERS become commas, so "07\n12" is sent as
                        // "07, 12"; without that extra, ticket 7 is padded to "07".
                        String displayNumbers = activity.getIntent().getStringExtra("DISPLAY_NUMBERS");
                        if (displayNumbers != null && !displayNumbers.isEmpty()) {
                            intent.putExtra("TICKET_NUMBERS", displayNumbers.replace("\n", ", "));
                        } else {
                            intent.putExtra("TICKET_NUMBERS", String.format("%02d", activity.ticketNumber));
                        }
                        intent.putExtra("BUYER_NAME", activity.nameInput.getText().toString());
                        intent.putExtra("BUYER_ADDRESS", activity.addressInput.getText().toString());
                        intent.putExtra("BUYER_PHONE", activity.phoneInput.getText().toString());
                        intent.putExtra("BUYER_EMAIL", activity.emailInput.getText().toString());
                        // ANNOTATION is sent only when the check box is on and the trimmed text is
                        // not blank; otherwise the extra is absent rather than empty.
                        if (activity.annotationCheck.isChecked() && !activity.annotationInput.getText().toString().trim().isEmpty()) {
                            intent.putExtra("ANNOTATION", activity.annotationInput.getText().toString().trim());
                        }
                        double price;
                        // A price that does not parse falls back to ticketPrice, so PRICE is
                        // always a double.
                        try {
                            price = Double.parseDouble(activity.price);
                        } catch (NumberFormatException e) {
                            price = activity.ticketPrice;
                        }
                        intent.putExtra("PRICE", price);
                        intent.putExtra("TOTAL_PAID", activity.getTotalPaid());
                        intent.putExtra("PRIZES", TicketShareActivity.prizesOf(activity, activity.raffleName));
                        // BALANCE comes from ticketPrice, not from the parsed PRICE: with
                        // ticketPrice 50 and 20 paid it is 30, and it goes negative if more than
                        // the price was paid.
                        intent.putExtra("BALANCE", activity.ticketPrice - activity.getTotalPaid());
                        Gson gson = new Gson();
                        intent.putExtra("PAYMENT_HISTORY_JSON", gson.toJson(activity.paymentHistory));
                        List paymentMethods = activity.paymentMethods;
                        // PAYMENT_METHODS_JSON is left out when the list is null or empty, so the
                        // receiver must handle its absence; PAYMENT_HISTORY_JSON is always sent,
                        // as "null" for a null list.
                        if (paymentMethods != null && !paymentMethods.isEmpty()) {
                            intent.putExtra("PAYMENT_METHODS_JSON", gson.toJson(activity.paymentMethods));
                            Log.d("BuyerFormActivity", "Métodos de pago añadidos al intent: " + activity.paymentMethods.size());
                        } else {
                            Log.d("BuyerFormActivity", "No hay métodos de pago para pasar");
                        }
                        String imagePath = activity.imagePath;
                        if (imagePath != null && !imagePath.isEmpty()) {
                            intent.putExtra("RAFFLE_IMAGE_PATH", activity.imagePath);
                            Log.d("BuyerFormActivity", "Imagen añadida al intent: " + activity.imagePath);
                        }
                        Log.d("BuyerFormActivity", "openShareActivity: Datos preparados, iniciando activity");
                        // resolveActivity checks the target first, so a missing activity gives a
                        // toast instead of an exception.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            Log.d("BuyerFormActivity", "Intent puede ser resuelto");
                            activity.startActivity(intent);
                            Log.d("BuyerFormActivity", "openShareActivity: startActivity ejecutado");
                        } else {
                            Log.e("BuyerFormActivity", "No se puede resolver el Intent para TicketShareActivity");
                            Toast.makeText(activity, "No se puede abrir la pantalla de compartir", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("BuyerFormActivity", "Error en openShareActivity: " + e.getMessage(), e);
                        Toast.makeText(activity, "Error al abrir la pantalla de compartir: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                break;
                
            case 2:
                if (BuyerFormActivity.validatePayment(activity)) {
                    BuyerFormActivity.saveTicket(activity);
                }
                break;
                
            default:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
        }
    }
}
