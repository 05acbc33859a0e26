/*
 * Screen that collects a raffle's name, price, date, lottery and organizer. onCreate reads the
 * ticket count and username from the launching Intent, shows the count and opens a DatabaseHelper.
 * It then hands itself to three RaffleFormClickListener instances, which work with the public
 * fields filled in here.
 */
package com.belrivik.rifas;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class RaffleFormActivity extends AppCompatActivity {

    /**
     * These fields stay null or zero until onCreate runs.
     */
    public EditText raffleNameField;
    public EditText priceField;
    public EditText dateField;
    public EditText lotteryField;
    public EditText organizerField;
    public DatabaseHelper database;
    public int ticketCount;
    public String username;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_raffle_form);

        // Falls back to 100 tickets when the Intent has no TICKET_COUNT; username is null when
        // USERNAME is absent.
        ticketCount = getIntent().getIntExtra("TICKET_COUNT", 100);
        username = getIntent().getStringExtra("USERNAME");

        TextView ticketCountText = findViewById(R.id.ticketCountText);
        // With the default count this shows "100 boletos".
        ticketCountText.setText(ticketCount + " boletos");

        database = new DatabaseHelper(this);

        raffleNameField = findViewById(R.id.raffleNameField);
        priceField = findViewById(R.id.priceField);
        dateField = findViewById(R.id.dateField);
        lotteryField = findViewById(R.id.lotteryField);
        organizerField = findViewById(R.id.organizerField);

        Button cancelButton = findViewById(R.id.cancelFormButton);
        Button nextButton = findViewById(R.id.nextToPaymentButton);
        ImageButton backButton = findViewById(R.id.backButton);

        // Listener modes: 0 saves and continues, any other closes the form.
        cancelButton.setOnClickListener(new RaffleFormClickListener(this, 2));
        backButton.setOnClickListener(new RaffleFormClickListener(this, 1));
        nextButton.setOnClickListener(new RaffleFormClickListener(this, 0));
    }
}
