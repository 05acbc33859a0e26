/*
 * Click handler shared by three buttons of the raffle creation form, chosen by mode: 0 opens an
 * image picker, 1 appends a prize row, and any other value validates and saves the raffle. Saving
 * reads the form fields from CreateRaffleActivity and checks them in a fixed order. It trims the
 * ticket count so it divides evenly, optionally stores a resized copy of the chosen image, and
 * writes the raffle and its tickets through DatabaseHelper. It then hands the stored raffle to
 * SimpleSyncService. Every failed check shows a toast and re-enables the form before returning.
 */
package com.belrivik.rifas;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrivik.rifas.firebase.SimpleSyncService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

public final class CreateRaffleSubmitListener implements View.OnClickListener {
    /**
     * Selects the action in onClick and is fixed at construction, so each button needs its own
     * instance.
     */
    public final int mode;
    public final CreateRaffleActivity activity;

    public CreateRaffleSubmitListener(CreateRaffleActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 and 1 are matched exactly; every other value, including negatives, submits.
        switch (this.mode) {
            case 0:
                openImagePicker(view);
                return;
            case 1:
                addPrize(view);
                return;
            default:
                submitRaffle(view);
                return;
        }
    }

    private void openImagePicker(View view) {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.GET_CONTENT");
            // The picker opens through a chooser with request code 1, so the chosen image comes
            // back through the activity's result callback under that code. A failure to launch is
            // logged and shown as a toast instead of crashing the form.
            this.activity.startActivityForResult(Intent.createChooser(intent, "Seleccionar imagen"), 1);
        } catch (Exception e) {
            Log.e("CreateRaffleActivity", "Error opening image picker", e);
            Toast.makeText(this.activity, "Error al abrir selector de im\u00e1genes", Toast.LENGTH_SHORT).show();
        }
    }

    private void addPrize(View view) {
        // defaultCount is the number of prize rows added so far and is shared with the activity.
        // It is raised before the label is chosen, so the new row is labelled with its own 1-based
        // position.
        int i = this.activity.defaultCount;
        if (i < 30) {
            this.activity.defaultCount++;
            String str = "";
            // Rows 1 to 10 use fixed labels; from 11 on, prize_n is formatted with the count, so
            // the eleventh row gets prize_n with 11.
            switch (this.activity.defaultCount) {
                case 1:
                    str = this.activity.getString(R.string.prize_1);
                    break;
                case 2:
                    str = this.activity.getString(R.string.prize_2);
                    break;
                case 3:
                    str = this.activity.getString(R.string.prize_3);
                    break;
                case 4:
                    str = this.activity.getString(R.string.prize_4);
                    break;
                case 5:
                    str = this.activity.getString(R.string.prize_5);
                    break;
                case 6:
                    str = this.activity.getString(R.string.prize_6);
                    break;
                case 7:
                    str = this.activity.getString(R.string.prize_7);
                    break;
                case 8:
                    str = this.activity.getString(R.string.prize_8);
                    break;
                case 9:
                    str = this.activity.getString(R.string.prize_9);
                    break;
                case 10:
                    str = this.activity.getString(R.string.prize_10);
                    break;
                default:
                    str = this.activity.getString(R.string.prize_n, new Object[]{Integer.valueOf(this.activity.defaultCount)});
                    break;
            }
            this.activity.addPrizeRow(str);
            return;
        }
        // Reached once 30 rows exist; the count stays unchanged, so no row past the thirtieth is
        // ever added.
        Toast.makeText(this.activity, "M\u00e1ximo 30 premios", Toast.LENGTH_SHORT).show();
    }

    private void submitRaffle(View view) {
        int sellerCount;
        int numbersPerTicket;
        CreateRaffleActivity createRaffleActivity = this.activity;
        String fallbackUser = "admin";
        // The button is disabled and progress is shown before any check runs. Every early return
        // therefore has to undo this, either by hand or through restoreSubmitState.
        createRaffleActivity.submitButton.setEnabled(false);
        createRaffleActivity.progressBar.setVisibility(View.VISIBLE);
        createRaffleActivity.statusText.setVisibility(View.VISIBLE);
        createRaffleActivity.statusText.setText("Validando datos...");
        String lotteryName;
        // The lottery name is asked for only when defaultOption is checked, and it is read from
        // priceInput; otherwise the fixed SORTEO_APP name is used.
        if (createRaffleActivity.defaultOption.isChecked()) {
            lotteryName = StringUtils.textOf(createRaffleActivity.priceInput);
            if (lotteryName.isEmpty()) {
                Toast.makeText(createRaffleActivity, "Por favor ingrese el nombre de la loter\u00eda", Toast.LENGTH_SHORT).show();
                createRaffleActivity.submitButton.setEnabled(true);
                createRaffleActivity.progressBar.setVisibility(View.GONE);
                createRaffleActivity.statusText.setVisibility(View.GONE);
                return;
            }
        } else {
            lotteryName = "SORTEO_APP";
        }
        // The remaining fields read here are the raffle name, the ticket count text, the price
        // from descriptionInput, the draw date from startDateInput and the organizer from
        // endDateInput.
        String raffleName = StringUtils.textOf(createRaffleActivity.nameInput);
        String ticketCountText = StringUtils.textOf(createRaffleActivity.ticketCountInput);
        String priceText = StringUtils.textOf(createRaffleActivity.descriptionInput);
        String drawDate = StringUtils.textOf(createRaffleActivity.startDateInput);
        String organizerName = StringUtils.textOf(createRaffleActivity.endDateInput);
        ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
        // A row becomes a payment method only if its checkbox is ticked and its text is non-blank
        // after trimming. A ticked but empty row is skipped without a message.
        Iterator it = createRaffleActivity.paymentMethodRows.iterator();
        while (it.hasNext()) {
            PaymentMethodRow ticketFormHolder = (PaymentMethodRow) it.next();
            if (ticketFormHolder.checkBox.isChecked()) {
                String trim = ticketFormHolder.textInput.getText().toString().trim();
                if (!trim.isEmpty()) {
                    paymentMethods.add(new PaymentMethod(ticketFormHolder.value, trim));
                }
            }
        }
        // The checks run in this order and stop at the first failure, so the user sees one message
        // at a time.
        if (TextUtils.isEmpty(raffleName)) {
            Toast.makeText(createRaffleActivity, "Por favor ingrese el nombre de la rifa", Toast.LENGTH_SHORT).show();
            createRaffleActivity.restoreSubmitState();
        } else if (TextUtils.isEmpty(ticketCountText)) {
            Toast.makeText(createRaffleActivity, "Por favor ingrese el n\u00famero de boletos", Toast.LENGTH_SHORT).show();
            createRaffleActivity.restoreSubmitState();
        } else if (TextUtils.isEmpty(priceText)) {
            Toast.makeText(createRaffleActivity, "Por favor ingrese el precio del boleto", Toast.LENGTH_SHORT).show();
            createRaffleActivity.restoreSubmitState();
        } else if (TextUtils.isEmpty(drawDate)) {
            Toast.makeText(createRaffleActivity, "Por favor seleccione la fecha del sorteo", Toast.LENGTH_SHORT).show();
            createRaffleActivity.restoreSubmitState();
        } else if (TextUtils.isEmpty(organizerName)) {
            Toast.makeText(createRaffleActivity, "Por favor ingrese el nombre del organizador", Toast.LENGTH_SHORT).show();
            createRaffleActivity.restoreSubmitState();
        } else if (paymentMethods.isEmpty()) {
            Toast.makeText(createRaffleActivity, "Por favor seleccione al menos un m\u00e9todo de pago", Toast.LENGTH_SHORT).show();
            createRaffleActivity.restoreSubmitState();
        } else {
            // Emptiness is checked above; digits past an int's range count as over the limit below.
            int parseInt;
            try {
                parseInt = Integer.parseInt(ticketCountText);
            } catch (NumberFormatException e) {
                parseInt = Integer.MAX_VALUE;
            }
            // Counts above 4999 are refused here rather than clamped; this is the same cap
            // LimitTextWatcher applies while typing.
            if (parseInt > 4999) {
                Toast.makeText(createRaffleActivity, createRaffleActivity.getString(R.string.max_ticket_limit_high), Toast.LENGTH_LONG).show();
                createRaffleActivity.restoreSubmitState();
                return;
            }
            // isFirstOptionSelected marks a personal raffle; otherwise the raffle is general and
            // needs a seller count.
            boolean isPersonal = createRaffleActivity.isFirstOptionSelected;
            if (!isPersonal) {
                String sellerCountText = StringUtils.textOf(createRaffleActivity.numberInput);
                if (TextUtils.isEmpty(sellerCountText)) {
                    Toast.makeText(createRaffleActivity, "Por favor ingrese el n\u00famero de vendedores", Toast.LENGTH_SHORT).show();
                    createRaffleActivity.restoreSubmitState();
                    return;
                }
                // Digits past an int's range count as over the limit, like the ticket count.
                try {
                    sellerCount = Integer.parseInt(sellerCountText);
                } catch (NumberFormatException e) {
                    sellerCount = Integer.MAX_VALUE;
                }
                // The seller count must be between 1 and 10. If the ticket count is not a multiple
                // of it, the count is rounded down, so 103 tickets with 4 sellers becomes 100 and
                // a toast reports the change.
                if (sellerCount > 10) {
                    Toast.makeText(createRaffleActivity, createRaffleActivity.getString(R.string.max_number_limit_high), Toast.LENGTH_LONG).show();
                    createRaffleActivity.restoreSubmitState();
                    return;
                } else if (sellerCount < 1) {
                    Toast.makeText(createRaffleActivity, "Por favor ingrese el n\u00famero de vendedores", Toast.LENGTH_SHORT).show();
                    createRaffleActivity.restoreSubmitState();
                    return;
                } else if (parseInt % sellerCount != 0) {
                    parseInt -= parseInt % sellerCount;
                    Toast.makeText(createRaffleActivity, "Ajustado a " + parseInt + " boletos para divisi\u00f3n equitativa", Toast.LENGTH_SHORT).show();
                }
            } else {
                sellerCount = 1;
            }
            // The dropdown text is tested for "1", then "2", then "3", and the first digit found
            // wins. Text with none of these digits falls back to one number per ticket.
            String charSequence = createRaffleActivity.modeDropdown.getText().toString();
            if (charSequence.contains("1")) {
                numbersPerTicket = 1;
            } else if (charSequence.contains("2")) {
                numbersPerTicket = 2;
            } else {
                numbersPerTicket = charSequence.contains("3") ? 3 : 1;
            }
            if (numbersPerTicket > 3) {
                numbersPerTicket = 3;
            }
            // General raffles allow only one number per ticket.
            if (!isPersonal && numbersPerTicket > 1) {
                Toast.makeText(createRaffleActivity, createRaffleActivity.getString(R.string.parejas_error), Toast.LENGTH_LONG).show();
                createRaffleActivity.restoreSubmitState();
                return;
            }
            // The typed count is taken as the total of numbers, and tickets are that total divided
            // by numbers per ticket, rounded down. For example, 100 with 3 per ticket gives 33
            // tickets, and the toast reports 99 numbers.
            int ticketCount = parseInt / numbersPerTicket;
            int remainder = parseInt % numbersPerTicket;
            if (remainder != 0) {
                Toast.makeText(createRaffleActivity, "Ajustado a " + (ticketCount * numbersPerTicket) + " n\u00fameros totales (" + ticketCount + " boletos)", Toast.LENGTH_LONG).show();
            }
            // For general raffles the ticket count is trimmed again to a multiple of the seller
            // count, so every seller gets the same share.
            if (!isPersonal) {
                remainder = ticketCount % sellerCount;
                if (remainder != 0) {
                    ticketCount -= remainder;
                    Toast.makeText(createRaffleActivity, "Ajustado a " + ticketCount + " boletos para divisi\u00f3n equitativa entre vendedores", Toast.LENGTH_LONG).show();
                }
            }
            // Blank prize fields are dropped, and the rest keep their on-screen order.
            ArrayList prizes = new ArrayList();
            Iterator it2 = createRaffleActivity.prizeInputs.iterator();
            while (it2.hasNext()) {
                String prize = StringUtils.textOf((EditText) it2.next());
                if (!TextUtils.isEmpty(prize)) {
                    prizes.add(prize);
                }
            }
            new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
            String imagePath = null;
            // With no image chosen, imagePath stays null and the raffle is saved without one.
            if (createRaffleActivity.imageUri != null) {
                createRaffleActivity.statusText.setText("Procesando imagen...");
                try {
                    // The image is copied into app storage under raffle_images with a time-based
                    // name, so the saved raffle does not depend on the picked URI staying
                    // readable.
                    File file = new File(createRaffleActivity.getFilesDir(), "raffle_images");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File file2 = new File(file, "raffle_" + System.currentTimeMillis() + ".jpg");
                    InputStream openInputStream = createRaffleActivity.getContentResolver().openInputStream(createRaffleActivity.imageUri);
                    Bitmap decodeStream = BitmapFactory.decodeStream(openInputStream);
                    openInputStream.close();
                    // Only images wider or taller than 1024 px are scaled, by the smaller of the
                    // two ratios so the aspect ratio holds. A 2048×1536 image gives ratios 0.5 and
                    // 0.667, so it becomes 1024×768.
                    if (decodeStream.getWidth() > 1024 || decodeStream.getHeight() > 1024) {
                        float min = Math.min(1024.0f / ((float) decodeStream.getWidth()), 1024.0f / ((float) decodeStream.getHeight()));
                        decodeStream = Bitmap.createScaledBitmap(decodeStream, Math.round(((float) decodeStream.getWidth()) * min), Math.round(((float) decodeStream.getHeight()) * min), true);
                    }
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file2)) {
                        // The image is written as JPEG at quality 90, and try-with-resources
                        // closes the stream even if compress throws.
                        decodeStream.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        fileOutputStream.flush();
                    }
                    imagePath = file2.getAbsolutePath();
                } catch (Exception e) {
                    // Any failure while storing the image drops it, including a stream that
                    // BitmapFactory cannot decode (a null bitmap makes getWidth throw). The save
                    // then continues without an image.
                    e.printStackTrace();
                    Toast.makeText(createRaffleActivity, "Error al guardar la imagen", Toast.LENGTH_SHORT).show();
                    imagePath = null;
                }
            }
            boolean showAllTickets = createRaffleActivity.enableCheckBox.isChecked();
            // Both preferences are keyed by the raffle name, so a later raffle with the same name
            // replaces these entries.
            createRaffleActivity.getSharedPreferences("raffle_prefs", Context.MODE_PRIVATE).edit().putBoolean("show_all_tickets_when_sharing_" + raffleName, showAllTickets).apply();
            // The typed prizes are kept beside it for the ticket share screen (TicketShareActivity.prizesOf).
            createRaffleActivity.getSharedPreferences("raffle_prefs", Context.MODE_PRIVATE).edit().putString("prizes_" + raffleName, new Gson().toJson(prizes)).apply();
            createRaffleActivity.statusText.setText("Guardando rifa...");
            // The general branch below ends with a return, so the personal-raffle code after it
            // runs only when isPersonal is true.
            DatabaseHelper databaseHelper = new DatabaseHelper(createRaffleActivity);
            if (!isPersonal) {
                String username = createRaffleActivity.username;
                // The username falls back to "admin" when the activity has none. The returned id
                // is used for the ticket update and for the reload below.
                long addRaffle = databaseHelper.addRaffle(username == null ? "admin" : username, TextJoiner.join(raffleName, " - GENERAL"), organizerName, priceText, drawDate, lotteryName, ticketCount, paymentMethods, imagePath);
                DatabaseHelper databaseHelper2 = new DatabaseHelper(createRaffleActivity);
                // Tickets are built one by one only when ticketCount is at most 5000 and
                // sellerCount at most 50. Otherwise only a range text is stored, for example
                // GENERAL:0-99:1:vendors=4 for 100 tickets of one number split among 4 sellers.
                if (ticketCount <= 5000 && sellerCount <= 50) {
                    ArrayList tickets = new ArrayList();
                    // Numbers run in order across sellers: seller 1 takes the first
                    // ticketsPerSeller numbers, seller 2 the next block, and so on. With 100
                    // tickets and 4 sellers each gets 25, and seller 2 holds 25 to 49.
                    int ticketsPerSeller = ticketCount / sellerCount;
                    int totalNumbers = ticketCount * numbersPerTicket;
                    // formatForCount supplies the one format pattern used for every number in this
                    // raffle, chosen from the total count of numbers.
                    String formatForCount = CreateRaffleActivity.formatForCount(totalNumbers);
                    ArrayList numberPool = new ArrayList();
                    for (int i5 = 0; i5 < totalNumbers; i5++) {
                        numberPool.add(Integer.valueOf(i5));
                    }
                    int ticketNumber = 0;
                    for (int seller = 1; seller <= sellerCount; seller++) {
                        String vendorName = StringUtils.withPrefix(seller, "Vendedor ");
                        for (int k = 0; k < ticketsPerSeller; k++) {
                            // With more than one number per ticket, the ticket's own index is
                            // taken out of the pool, and the extra numbers are drawn at random
                            // from what remains and joined with "-". Each draw removes its number,
                            // so no number is handed out twice.
                            if (numbersPerTicket > 1) {
                                String format = String.format(formatForCount, new Object[]{Integer.valueOf(ticketNumber)});
                                numberPool.remove(Integer.valueOf(ticketNumber));
                                Random random = new Random();
                                for (int i10 = 1; i10 < numbersPerTicket && !numberPool.isEmpty(); i10++) {
                                    int nextInt = random.nextInt(numberPool.size());
                                    int intValue = ((Integer) numberPool.get(nextInt)).intValue();
                                    numberPool.remove(nextInt);
                                    format = format + "-" + String.format(formatForCount, new Object[]{Integer.valueOf(intValue)});
                                }
                                Ticket ticket = new Ticket(ticketNumber);
                                ticket.setDisplayNumbers(format);
                                ticket.setVendorName(vendorName);
                                ticket.setSold(false);
                                tickets.add(ticket);
                            } else {
                                Ticket ticket2 = new Ticket(ticketNumber);
                                ticket2.setDisplayNumbers(String.format(formatForCount, new Object[]{Integer.valueOf(ticketNumber)}));
                                ticket2.setVendorName(vendorName);
                                ticket2.setSold(false);
                                tickets.add(ticket2);
                            }
                            ticketNumber++;
                        }
                    }
                    if (!tickets.isEmpty()) {
                        // The ticket list is stored on the raffle row as a Gson JSON array;
                        // nothing is written when the list is empty.
                        databaseHelper2.updateRaffleTickets(addRaffle, new Gson().toJson((Object) tickets));
                        Log.d("CreateRaffle", "Creados " + tickets.size() + " tickets para rifa general con n\u00fameros aleatorios");
                    }
                } else {
                    // Large raffles only store the number range instead of every ticket
                    databaseHelper2.updateRaffleTickets(addRaffle, "GENERAL:0-" + (ticketCount - 1) + ":" + numbersPerTicket + ":vendors=" + sellerCount);
                    Log.d("CreateRaffle", "Rifa GENERAL grande: guardado solo info de rango para " + ticketCount + " tickets y " + sellerCount + " vendedores");
                }
                String currentUser = createRaffleActivity.username;
                String owner = currentUser != null ? currentUser : fallbackUser;
                // The raffle is read back from the database so the synced copy carries what the
                // store filled in, such as its sorteo number.
                Raffle raffleById = databaseHelper.getRaffleById(addRaffle);
                String sorteoNumero = raffleById.getSorteoNumero();
                createRaffleActivity.statusText.setText("Sincronizando con la nube...");
                // GeneralRaffleSyncCallback is given everything the general flow has computed: the
                // seller split, price, date, ticket layout, image path, owner, payment methods,
                // the helper, the sorteo number and the local id.
                new SimpleSyncService(createRaffleActivity).createRaffle(owner, raffleById, new GeneralRaffleSyncCallback(createRaffleActivity, sellerCount, raffleName, priceText, drawDate, ticketCount, numbersPerTicket, imagePath, owner, paymentMethods, databaseHelper, sorteoNumero, addRaffle));
                return;
            }
            String username = createRaffleActivity.username;
            long addRaffle2 = databaseHelper.addRaffle(username != null ? username : "admin", raffleName, organizerName, priceText, drawDate, lotteryName, ticketCount, paymentMethods, imagePath);
            Log.e("CREATE_RAFFLE", "=== DIAGN\u00d3STICO PRODUCCI\u00d3N ===");
            Log.e("CREATE_RAFFLE", "Rifa creada con ID local: " + addRaffle2);
            String loggedUsername = createRaffleActivity.username;
            Log.e("CREATE_RAFFLE", "Username: ".concat(loggedUsername == null ? "admin" : loggedUsername));
            Log.e("CREATE_RAFFLE", "Raffle name: " + raffleName);
            // This only logs whether the new row can be read back; the flow continues either way.
            if (databaseHelper.getRaffleById(addRaffle2) != null) {
                Log.e("CREATE_RAFFLE", "\u2713 Rifa verificada en BD local");
            } else {
                Log.e("CREATE_RAFFLE", "\u2717 ERROR: Rifa NO encontrada en BD local!");
            }
            // A range text is written first, such as "0-32:3" for 33 tickets of three numbers. It
            // stays as the stored value when no tickets are generated because ticketCount is 0;
            // otherwise the JSON list below replaces it.
            databaseHelper.updateRaffleTickets(addRaffle2, "0-" + (ticketCount - 1) + ":" + numbersPerTicket);
            ArrayList tickets = new ArrayList();
            int totalNumbers2 = ticketCount * numbersPerTicket;
            String formatForCount2 = CreateRaffleActivity.formatForCount(totalNumbers2);
            // Each ticket's own index is its first number, so only the remaining numbers go into the random pool
            ArrayList numberPool = new ArrayList();
            // The pool holds ticketCount × (numbersPerTicket − 1) numbers, exactly what the extra
            // draws need, so every number from 0 up to the total minus one is used once. For
            // example, 33 tickets × 3 gives 99 numbers, and ticket 5 gets 5 plus two random
            // numbers from 33 to 98.
            for (int i15 = ticketCount; i15 < totalNumbers2; i15++) {
                numberPool.add(Integer.valueOf(i15));
            }
            for (int i16 = 0; i16 < ticketCount; i16++) {
                if (numbersPerTicket > 1) {
                    String format3 = String.format(formatForCount2, new Object[]{Integer.valueOf(i16)});
                    numberPool.remove(Integer.valueOf(i16));
                    Random random2 = new Random();
                    for (int i17 = 1; i17 < numbersPerTicket && !numberPool.isEmpty(); i17++) {
                        int nextInt2 = random2.nextInt(numberPool.size());
                        int intValue2 = ((Integer) numberPool.get(nextInt2)).intValue();
                        numberPool.remove(nextInt2);
                        format3 = format3 + "-" + String.format(formatForCount2, new Object[]{Integer.valueOf(intValue2)});
                    }
                    Ticket ticket3 = new Ticket(i16);
                    ticket3.setDisplayNumbers(format3);
                    ticket3.setSold(false);
                    tickets.add(ticket3);
                } else {
                    Ticket ticket4 = new Ticket(i16);
                    ticket4.setDisplayNumbers(String.format(formatForCount2, new Object[]{Integer.valueOf(i16)}));
                    ticket4.setSold(false);
                    tickets.add(ticket4);
                }
            }
            // The tickets are stored as a Gson JSON array through a fresh DatabaseHelper,
            // replacing the range text written above.
            if (!tickets.isEmpty()) {
                new DatabaseHelper(createRaffleActivity).updateRaffleTickets(addRaffle2, new Gson().toJson((Object) tickets));
                Log.d("CreateRaffle", "Creados " + tickets.size() + " tickets para rifa personal con n\u00fameros aleatorios");
            }
            createRaffleActivity.statusText.setText("Sincronizando con la nube...");
            Raffle raffleById3 = databaseHelper.getRaffleById(addRaffle2);
            SimpleSyncService simpleSyncService2 = new SimpleSyncService(createRaffleActivity);
            String syncUsername = createRaffleActivity.username;
            // Personal raffles sync with RaffleLinkCallback in mode 0, and the owner again falls
            // back to "admin".
            simpleSyncService2.createRaffle(syncUsername == null ? "admin" : syncUsername, raffleById3, new RaffleLinkCallback(createRaffleActivity, 0));
        }
    }
}
