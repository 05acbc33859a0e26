/*
 * Lets a user other than a vendor edit a stored raffle's name, organizer, price, date, lottery
 * choice and image. onCreate reads the raffle id and user type from the launching intent and stops
 * early when the id is missing or the type is "VENDOR". It then binds the views, loads the raffle
 * through DatabaseHelper and fills the form with loadRaffleData. A picked image is kept in
 * selectedImageUri until saveRaffleChanges resolves it to a file path; without a pick, the path
 * read at load time is saved again. Saving passes the stored ticket count back unchanged, so the
 * number of tickets is never edited here.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditRaffleActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Starting value of the sold-ticket count that loadRaffleData builds up.
     */
    public static final int INITIAL_SOLD = 0;

    public Toolbar toolbar;
    public EditText raffleNameInput, organizerInput, priceInput, dateInput, lotteryInput;
    public RadioGroup lotteryGroup;
    public RadioButton manualLotteryRadio, appLotteryRadio;
    public LinearLayout lotteryContainer;
    public Button pickImageButton, saveButton;
    public ImageView imagePreview;
    public MaterialCardView imageCard;
    public TextView ticketSummaryView;
    public ProgressBar progressBar;
    public TextView progressText;

    public DatabaseHelper dbHelper;
    public Raffle raffle;
    public long raffleId;
    public String imagePath;
    /**
     * Set by loadRaffleData when any parsed ticket is sold; here it only drives the warning
     * appended to the ticket summary.
     */
    public boolean hasSoldTickets = false;

    /**
     * Non-null only after a pick that decoded; saveRaffleChanges prefers it over imagePath.
     */
    public Uri selectedImageUri;

    /**
     * Request code that onActivityResult matches to recognize the picker's result.
     */
    private static final int REQ_IMAGE = 1;

    /**
     * Toggles the save button and both progress views together, so the button is disabled for as
     * long as the progress is shown.
     */
    public final void setSaving(boolean saving) {
        saveButton.setEnabled(!saving);
        progressBar.setVisibility(saving ? View.VISIBLE : View.GONE);
        progressText.setVisibility(saving ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker request with OK and a data URI is handled; a cancelled pick leaves the
        // earlier selection and preview in place.
        if (requestCode == REQ_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            selectedImageUri = data.getData();
            try {
                // Decoding the whole bitmap also checks that the URI can be read before the pick
                // is accepted.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                imagePreview.setImageBitmap(bitmap);
                imageCard.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
                // An unreadable pick is dropped, so the save keeps the stored image.
                selectedImageUri = null;
                Toast.makeText(this, "Error al cargar la imagen", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_raffle);

        // -1 marks a missing extra and is checked right below.
        raffleId = getIntent().getLongExtra("RAFFLE_ID", -1);
        // The username extra is read, but its value is not kept.
        getIntent().getStringExtra("USERNAME");
        String userType = getIntent().getStringExtra("USER_TYPE");

        if (raffleId == -1) {
            Toast.makeText(this, getString(R.string.error_raffle_not_found), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Vendors are sent back before any view binding or database access happens.
        if ("VENDOR".equals(userType)) {
            Toast.makeText(this, getString(R.string.error_vendors_cant_edit), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        dbHelper = new DatabaseHelper(this);
        toolbar = findViewById(R.id.toolbar);
        raffleNameInput = findViewById(R.id.raffle_name_input);
        organizerInput = findViewById(R.id.organizer_input);
        priceInput = findViewById(R.id.price_input);
        dateInput = findViewById(R.id.date_input);
        lotteryGroup = findViewById(R.id.lottery_group);
        manualLotteryRadio = findViewById(R.id.manual_lottery_radio);
        appLotteryRadio = findViewById(R.id.app_lottery_radio);
        lotteryInput = findViewById(R.id.lottery_input);
        lotteryContainer = findViewById(R.id.lottery_container);
        pickImageButton = findViewById(R.id.pick_image_button);
        imagePreview = findViewById(R.id.image_preview);
        imageCard = findViewById(R.id.image_card);
        saveButton = findViewById(R.id.save_button);
        ticketSummaryView = findViewById(R.id.ticket_summary_view);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Editar Rifa");
        }

        toolbar.setNavigationOnClickListener(view -> finish());

        // loadRaffleData dereferences raffle throughout, so it runs only when the lookup returned
        // a raffle; a null result shows an error and finishes.
        raffle = dbHelper.getRaffleById(raffleId);
        if (raffle == null) {
            Toast.makeText(this, "Error: No se pudo cargar la rifa", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            loadRaffleData();
        }

        // The manual lottery field is shown only for the manual option; loadRaffleData sets the
        // first visibility itself because it checks the radios before this listener is attached.
        lotteryGroup.setOnCheckedChangeListener((group, checkedId) ->
                lotteryContainer.setVisibility(checkedId == R.id.manual_lottery_radio ? View.VISIBLE : View.GONE));

        dateInput.setOnClickListener(view -> showDatePickerDialog());
        pickImageButton.setOnClickListener(view -> openImagePicker());
        saveButton.setOnClickListener(view -> saveRaffleChanges());
    }

    private void loadRaffleData() {
        raffleNameInput.setText(raffle.getRaffleName());
        organizerInput.setText(raffle.getOrganizer());
        priceInput.setText(raffle.getPrice());
        dateInput.setText(raffle.getDate());

        // "SORTEO_APP" is the stored marker for a lottery drawn by the app; any other value is
        // taken as the manual lottery's name and placed in the text field.
        if ("SORTEO_APP".equals(raffle.getLottery())) {
            appLotteryRadio.setChecked(true);
            lotteryContainer.setVisibility(View.GONE);
        } else {
            manualLotteryRadio.setChecked(true);
            lotteryInput.setText(raffle.getLottery());
            lotteryContainer.setVisibility(View.VISIBLE);
        }

        // imagePath is taken from the raffle even when the file no longer exists, so a save keeps
        // the stored path; the preview is shown only when the file is there.
        if (raffle.getImagePath() != null && !raffle.getImagePath().isEmpty()) {
            imagePath = raffle.getImagePath();
            File imgFile = new File(imagePath);
            if (imgFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                imagePreview.setImageBitmap(bitmap);
                imageCard.setVisibility(View.VISIBLE);
            }
        }

        // Tickets are stored as a JSON array of Ticket; the "{" check skips null text or a list
        // with no objects, leaving the summary empty.
        String ticketsJson = dbHelper.getRaffleTickets(raffleId);
        if (ticketsJson != null && ticketsJson.contains("{")) {
            try {
                // On a parse error the summary stays blank and hasSoldTickets stays false.
                List<Ticket> tickets = new Gson().fromJson(ticketsJson, new TypeToken<ArrayList<Ticket>>() {}.getType());
                int soldCount = INITIAL_SOLD;
                for (Ticket t : tickets) {
                    if (t.isSold()) {
                        soldCount++;
                        hasSoldTickets = true;
                    }
                }
                // The total comes from the raffle, not from the list size; for example 100 tickets
                // with 3 sold shows a total of 100 and 3 sold.
                ticketSummaryView.setText(String.format("Total de boletos: %d\nBoletos vendidos: %d", raffle.getTicketCount(), soldCount));
                if (hasSoldTickets) {
                    ticketSummaryView.append("\n\n⚠️ No se puede cambiar el número de boletos porque ya hay ventas");
                    ticketSummaryView.setTextColor(getColor(android.R.color.holo_orange_dark));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveRaffleChanges() {
        String newRaffleName = raffleNameInput.getText().toString().trim();
        String newOrganizer = organizerInput.getText().toString().trim();
        String newPrice = priceInput.getText().toString().trim();
        String newDate = dateInput.getText().toString().trim();

        // Checks run in field order and return at the first empty field, so only one error is
        // shown at a time.
        if (TextUtils.isEmpty(newRaffleName)) {
            raffleNameInput.setError("Ingrese el nombre del sorteo");
            return;
        }
        if (TextUtils.isEmpty(newOrganizer)) {
            organizerInput.setError("Ingrese el organizador");
            return;
        }
        if (TextUtils.isEmpty(newPrice)) {
            priceInput.setError("Ingrese el precio");
            return;
        }
        if (TextUtils.isEmpty(newDate)) {
            dateInput.setError("Ingrese la fecha");
            return;
        }

        // The manual lottery text is not checked; whatever it holds, even an empty value, is
        // stored.
        String newLottery = appLotteryRadio.isChecked() ? "SORTEO_APP"
                : lotteryInput.getText().toString().trim();

        // A new pick replaces the path. Without one, the path loaded from the raffle, which may be
        // null, is written again.
        String newImagePath = selectedImageUri != null ? getRealPathFromUri(selectedImageUri) : imagePath;

        // The stored ticket count is passed back as is, so ticket numbers already sold keep their
        // meaning.
        boolean success = dbHelper.updateRaffle(raffleId, newRaffleName, newOrganizer, newPrice,
                newDate, newLottery, raffle.getTicketCount(), newImagePath);

        if (success) {
            // After a successful update the image path is written again through its own call,
            // which is skipped for a null or empty path.
            if (newImagePath != null && !newImagePath.isEmpty()) {
                dbHelper.updateRaffleImage(raffleId, newImagePath);
            }
            Toast.makeText(this, getString(R.string.info_raffle_updated), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "Error al actualizar la rifa", Toast.LENGTH_SHORT).show();
        }
    }

    private void openImagePicker() {
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType("image/*");
        startActivityForResult(pick, REQ_IMAGE);
    }

    /**
     * Turns a content URI into a file path by reading the media DATA column of its first row;
     * returns null when the resolver gives no cursor.
     */
    private String getRealPathFromUri(Uri contentUri) {
        if (contentUri == null) return null;
        String[] proj = {MediaStore.Images.Media.DATA};
        android.database.Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(columnIndex);
            cursor.close();
            return path;
        }
        return null;
    }

    private void showDatePickerDialog() {
        // The picker opens on today's date, not on the date already in the field.
        java.util.Calendar cal = java.util.Calendar.getInstance();
        // Calendar months count from zero, hence month + 1; month 0 with day 5 gives "-01-05"
        // after the four-digit year.
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(this,
                (view, year, month, day) ->
                        dateInput.setText(String.format("%04d-%02d-%02d", year, month + 1, day)),
                cal.get(java.util.Calendar.YEAR),
                cal.get(java.util.Calendar.MONTH),
                cal.get(java.util.Calendar.DAY_OF_MONTH));
        dialog.show();
    }
}
