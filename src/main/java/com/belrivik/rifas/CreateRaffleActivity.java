/*
 * Binds the raffle creation form and hands its views to shared listener classes, each built with a
 * number that picks its action. The listeners read and change this activity's public fields, so
 * those fields act as the form's shared state. Payment method rows are built in code, one checkbox
 * with a hidden details field per payment type. Prize rows are added on demand, and the cover
 * image comes back through onActivityResult. Views are looked up right after setContentView and
 * before any listener is attached, so listeners never see null fields.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Form that creates a personal raffle, or a general raffle split among sellers. The field names
 * are the ones its listeners use: priceInput holds the lottery name, descriptionInput the ticket
 * price, startDateInput the draw date, endDateInput the organizer and numberInput the seller count.
 */
public class CreateRaffleActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE = 0;

    public String username;
    /**
     * True while the personal raffle card is chosen; false means the general raffle.
     * updateOptionSelection paints both cards from this flag.
     */
    public boolean isFirstOptionSelected = true;
    public MaterialCardView personalCard;
    public MaterialCardView generalCard;
    public View rangeLayout;
    public AutoCompleteTextView modeDropdown;
    public View extraLayout;
    public CompoundButton defaultOption;
    public EditText priceInput;
    public EditText nameInput;
    public EditText ticketCountInput;
    public EditText descriptionInput;
    public EditText startDateInput;
    public EditText endDateInput;
    public EditText numberInput;
    /**
     * One row per payment type, added in onCreate in the same order as the checkboxes appear on
     * screen.
     */
    public List<PaymentMethodRow> paymentMethodRows = new ArrayList<>();
    /**
     * Filled only by addPrizeRow, so index i holds the i-th prize field added to prizeContainer.
     */
    public List<EditText> prizeInputs = new ArrayList<>();
    public int defaultCount;
    /**
     * Stays null until the image chooser returns a picture.
     */
    public Uri imageUri;
    public ImageView imagePreview;
    public LinearLayout prizeContainer;
    public CheckBox enableCheckBox;
    public Button submitButton;
    public ProgressBar progressBar;
    public TextView statusText;

    /**
     * Zero-pad format for ticket numbers, wide enough for the given total of numbers.
     */
    public static String formatForCount(int total) {
        // Width grows with the total, for example total 99 gives "%02d" so ticket 7 prints as
        // "07", total 100 gives "%03d" and prints "007", and any total of 10000 or more gives
        // "%05d".
        return total < 100 ? "%02d" : (total < 1000 ? "%03d" : (total < 10000 ? "%04d" : "%05d"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_raffle);
        // Null when the launching intent carries no USERNAME extra; the value is stored as is.
        username = getIntent().getStringExtra("USERNAME");

        personalCard = findViewById(R.id.card_personal_raffle);
        generalCard = findViewById(R.id.card_general_raffle);
        rangeLayout = findViewById(R.id.layout_seller_count);
        modeDropdown = findViewById(R.id.dropdown_numbers_per_ticket);
        extraLayout = findViewById(R.id.layout_lottery_name);
        defaultOption = findViewById(R.id.manual_lottery_radio);
        priceInput = findViewById(R.id.input_lottery_name);
        nameInput = findViewById(R.id.input_raffle_name);
        ticketCountInput = findViewById(R.id.input_ticket_count);
        descriptionInput = findViewById(R.id.input_ticket_price);
        startDateInput = findViewById(R.id.input_draw_date);
        endDateInput = findViewById(R.id.input_organizer);
        numberInput = findViewById(R.id.input_seller_count);
        imagePreview = findViewById(R.id.image_preview);
        prizeContainer = findViewById(R.id.prizes_container);
        enableCheckBox = findViewById(R.id.show_all_tickets_checkbox);
        submitButton = findViewById(R.id.create_raffle_button);
        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.status_text);

        // The number passed to each listener selects its action: here 0 and 1 for the two raffle
        // type cards, 2 for back and 3 for the date field.
        personalCard.setOnClickListener(new CreateRaffleClickListener(this, 0));
        generalCard.setOnClickListener(new CreateRaffleClickListener(this, 1));
        findViewById(R.id.create_back_button).setOnClickListener(new CreateRaffleClickListener(this, 2));
        startDateInput.setOnClickListener(new CreateRaffleClickListener(this, 3));
        findViewById(R.id.pick_image_button).setOnClickListener(new CreateRaffleSubmitListener(this, 0));
        findViewById(R.id.add_prize_button).setOnClickListener(new CreateRaffleSubmitListener(this, 1));
        submitButton.setOnClickListener(new CreateRaffleSubmitListener(this, 2));
        // Kind 0 watches the ticket count and kind 1 watches the seller count.
        ticketCountInput.addTextChangedListener(new LimitTextWatcher(this, 0));
        numberInput.addTextChangedListener(new LimitTextWatcher(this, 1));
        ((RadioGroup) findViewById(R.id.create_lottery_group)).setOnCheckedChangeListener(new RadioVisibilityListener(this, 0));

        // The three mode labels come from string resources, and their position in this array is
        // what ListItemClickListener receives.
        String[] modeOptions = {getString(R.string.mode_one_number), getString(R.string.mode_two_numbers), getString(R.string.mode_three_numbers)};
        modeDropdown.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, modeOptions));
        // Passing false sets the first mode without filtering, so the suggestion list does not pop
        // open on start.
        modeDropdown.setText(modeOptions[0], false);
        modeDropdown.setOnItemClickListener(new ListItemClickListener(0, this, modeOptions));

        LinearLayout paymentContainer = findViewById(R.id.payment_methods_container);
        // These keys are stored in row.value. PaymentMethod turns each key into the label shown on
        // its checkbox.
        for (String type : new String[]{"efectivo", "transferencia", "billetera", "qr", "crypto"}) {
            PaymentMethodRow row = new PaymentMethodRow();
            row.value = type;
            row.checkBox = new CheckBox(this);
            row.checkBox.setText(new PaymentMethod(type, null).getDisplayName());
            TextInputLayout detailsLayout = new TextInputLayout(this);
            detailsLayout.setHint(getString(R.string.payment_details_hint));
            row.textInput = new TextInputEditText(detailsLayout.getContext());
            detailsLayout.addView(row.textInput);
            // The details field starts hidden, and VisibilityToggleListener shows or hides it as
            // its checkbox changes.
            detailsLayout.setVisibility(View.GONE);
            row.checkBox.setOnCheckedChangeListener(new VisibilityToggleListener(detailsLayout, row.textInput));
            // The checkbox is added before its details layout, so the details field appears
            // directly under its own checkbox.
            paymentContainer.addView(row.checkBox);
            paymentContainer.addView(detailsLayout);
            paymentMethodRows.add(row);
        }

        // The seller count is hidden at start because the personal raffle is preselected.
        rangeLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        updateOptionSelection();
    }

    /**
     * Marks the chosen raffle type card.
     */
    public void updateOptionSelection() {
        // Both colours are resolved on each call, and exactly one card gets the selected colour.
        int selected = getColor(R.color.raffle_type_selected);
        int unselected = getColor(R.color.raffle_type_unselected);
        personalCard.setCardBackgroundColor(isFirstOptionSelected ? selected : unselected);
        generalCard.setCardBackgroundColor(isFirstOptionSelected ? unselected : selected);
    }

    /**
     * Adds one prize field with the label as its hint, showing it on screen and recording it in
     * prizeInputs.
     */
    public void addPrizeRow(String label) {
        TextInputLayout prizeLayout = new TextInputLayout(this);
        prizeLayout.setHint(label);
        TextInputEditText prizeInput = new TextInputEditText(prizeLayout.getContext());
        prizeLayout.addView(prizeInput);
        prizeContainer.addView(prizeLayout);
        prizeInputs.add(prizeInput);
    }

    /**
     * Returns the submit area to its idle look, the same one onCreate leaves: button enabled,
     * progress and status hidden.
     */
    public void restoreSubmitState() {
        submitButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
    }

    /**
     * Does exactly what restoreSubmitState does.
     */
    public void hideLoading() {
        restoreSubmitState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the cover image chooser opened by CreateRaffleSubmitListener.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A cancelled pick, or one without data, never reaches here, so the earlier image and
            // preview stay.
            imageUri = data.getData();
            imagePreview.setImageURI(imageUri);
            imagePreview.setVisibility(View.VISIBLE);
        }
    }
}
