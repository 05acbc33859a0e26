/*
 * Sets up a draw for the user's raffles. The same name list feeds both a spinner and a list, so a
 * position in either one maps to the same index in raffles. Their listeners set selectedRaffle and
 * call updateStats, which counts the raffle's tickets from its stored JSON. The option toggle
 * chooses the ticket pool. quantity holds the winner count, which the picker keeps between 1 and
 * 5, and the buttons act through WinnerCountClickListener in four modes.
 */
package com.belrivik.rifas;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Draw setup: pick a raffle, the ticket pool (all or sold) and 1 to 5 winners, then start.
 */
public class SorteoActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;

    public DatabaseHelper databaseHelper;
    public List<Raffle> raffles;
    public Raffle selectedRaffle;
    /** The tickets of the chosen pool (all or sold) that the draw picks from. */
    public ArrayList<Ticket> ticketPool;
    public Spinner raffleSpinner;
    public ListView raffleList;
    public TextView statsText;
    public RadioButton optionRadioLeft;
    public RadioButton optionRadioRight;
    public TextView countText;
    public NumberPicker winnersPicker;
    /**
     * Starts at 1 so the picker's initial value lies inside its 1 to 5 range.
     */
    public int quantity = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorteo);
        setTitle(R.string.sorteo_title);

        databaseHelper = new DatabaseHelper(this);
        // Raffles are looked up by username only, with no user type.
        raffles = databaseHelper.getUserRaffles(getIntent().getStringExtra("USERNAME"));
        List<String> names = new ArrayList<>();
        for (Raffle raffle : raffles) {
            names.add(raffle.getRaffleName());
        }

        raffleSpinner = findViewById(R.id.raffleSpinner);
        raffleList = findViewById(R.id.raffleList);
        statsText = findViewById(R.id.statsText);
        optionRadioLeft = findViewById(R.id.optionRadioLeft);
        optionRadioRight = findViewById(R.id.optionRadioRight);
        countText = findViewById(R.id.countText);
        winnersPicker = findViewById(R.id.winnersPicker);

        raffleSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        raffleSpinner.setOnItemSelectedListener(new SorteoSpinnerListener(this));
        raffleList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        raffleList.setOnItemClickListener(new SorteoItemClickListener(this));

        SorteoCheckedChangeListener optionListener = new SorteoCheckedChangeListener(this);
        MaterialButtonToggleGroup optionGroup = findViewById(R.id.optionToggleGroup);
        // The toggle group reports each button change; the id and checked flag are passed on to
        // the option listener.
        optionGroup.addOnButtonCheckedListener((group, id, isChecked) -> optionListener.onOptionChecked(id, isChecked));

        winnersPicker.setMinValue(1);
        winnersPicker.setMaxValue(5);
        winnersPicker.setValue(quantity);
        // Every picker change updates quantity and countText together, so the label always shows
        // the current winner count.
        winnersPicker.setOnValueChangedListener((picker, oldValue, newValue) -> {
            quantity = newValue;
            countText.setText(String.valueOf(quantity));
        });
        // Set once here because the picker listener fires only on changes, not for the starting
        // value.
        countText.setText(String.valueOf(quantity));

        findViewById(R.id.btnStartSorteo).setOnClickListener(new WinnerCountClickListener(this, 0));
        findViewById(R.id.btnMinus).setOnClickListener(new WinnerCountClickListener(this, 1));
        findViewById(R.id.btnPlus).setOnClickListener(new WinnerCountClickListener(this, 2));
        countText.setOnClickListener(new WinnerCountClickListener(this, 3));
        // With no raffles nothing can be selected, so the stats line explains why instead of
        // staying blank.
        if (raffles.isEmpty()) {
            statsText.setText(R.string.sorteo_no_raffles);
        }
    }

    /**
     * Counts the selected raffle's tickets: total, sold (partly or fully paid) and still free.
     */
    public final void updateStats() {
        // Requires selectedRaffle to be set first, or getId() fails.
        int total = 0;
        int sold = 0;
        String ticketsData = databaseHelper.getTicketsDataForRaffle(selectedRaffle.getId());
        // Data that is missing or does not start with "[" is not parsed, and the line then shows 0
        // total, 0 sold and 0 free.
        if (ticketsData != null && ticketsData.startsWith("[")) {
            List<Ticket> tickets = new Gson().fromJson(ticketsData, new TicketListTypeToken().getType());
            for (Ticket ticket : tickets) {
                total++;
                // Sold is decided by payment status alone. Example: 10 tickets, of which 3 are
                // PARTIAL_PAID and 2 FULLY_PAID, give sold 5 and free 5.
                if (ticket.getStatus() == TicketStatus.PARTIAL_PAID || ticket.getStatus() == TicketStatus.FULLY_PAID) {
                    sold++;
                }
            }
        }
        // Format arguments in order: raffle name, total, sold, free.
        statsText.setText(getString(R.string.sorteo_stats, selectedRaffle.getRaffleName(), total, sold, total - sold));
    }
}
