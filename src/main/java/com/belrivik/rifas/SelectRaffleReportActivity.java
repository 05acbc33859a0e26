/*
 * Loads the raffles of the user and user type passed in the intent and lists them by name. A
 * tapped row opens RaffleReportActivity for that raffle. The top button opens ReportsActivity.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's raffles; a tap opens that raffle's report, the top button the report of all
 * raffles.
 */
public class SelectRaffleReportActivity extends AppCompatActivity {
    public String username, userType;
    public List<Raffle> raffles;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_raffle_report);
        setTitle("Reportes");

        username = getIntent().getStringExtra("USERNAME");
        userType = getIntent().getStringExtra("USER_TYPE");
        // The result is kept in a field so the click handler can map a list position back to its
        // raffle.
        raffles = new DatabaseHelper(this).getUserRaffles(username, userType);

        // Names are added in the same order as raffles, so list position i is raffles.get(i).
        List<String> names = new ArrayList<>();
        for (Raffle raffle : raffles) {
            names.add(raffle.getRaffleName());
        }
        ListView raffleList = findViewById(R.id.raffleReportList);
        // With no raffles the adapter is empty and the list shows tvNoRaffles instead.
        raffleList.setEmptyView(findViewById(R.id.tvNoRaffles));
        raffleList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        raffleList.setOnItemClickListener((parent, view, position, id) -> {
            Raffle raffle = raffles.get(position);
            Intent intent = new Intent(this, RaffleReportActivity.class);
            // The report screen gets both the id and the display name, so it needs no lookup to
            // show the title.
            intent.putExtra("RAFFLE_ID", raffle.getId());
            intent.putExtra("RAFFLE_NAME", raffle.getRaffleName());
            startActivity(intent);
        });

        // The all-reports screen is started without the username or raffle extras.
        findViewById(R.id.btnAllReports).setOnClickListener(v -> startActivity(new Intent(this, ReportsActivity.class)));
    }
}
