package com.belrivik.rifas;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reveal screen: started with the Parcelable ticket list "tickets" and the int "winnersCount", it
 * cycles the ticket numbers in the header and reveals the winners one after another. The tickets
 * are shuffled once, so winner i is tickets[i] and no ticket wins twice.
 */
public class SorteoAnimationActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE = 0;

    public List<Ticket> tickets;
    public ArrayList<Ticket> winners = new ArrayList<>();
    public int winnersCount;
    public TextView headerText;
    public TextView winnersText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sorteo_animation);
        headerText = findViewById(R.id.headerText);
        winnersText = findViewById(R.id.winnersText);
        findViewById(R.id.btnClose).setOnClickListener(new LoginClickListener(this, 2));

        tickets = getIntent().getParcelableArrayListExtra("tickets");
        // With nothing to draw from, the screen closes; the return keeps the rest of onCreate off
        // a null or empty list.
        if (tickets == null || tickets.isEmpty()) {
            finish();
            return;
        }
        // Shuffles in place once; the reveal then takes winners in list order.
        Collections.shuffle(tickets);
        // Defaults to 1 and never exceeds the ticket count: 5 asked with 3 tickets gives 3.
        winnersCount = Math.min(getIntent().getIntExtra("winnersCount", 1), tickets.size());
        // The first reveal starts after one second on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new ActivityRunnable(this, 2), 1000);
    }

    /**
     * Lists the winners revealed so far, then spins the header through the numbers so that it
     * stops on tickets[index]: the end value is index plus three full rounds.
     */
    public final void revealWinners(ArrayList list, int index, int count) {
        // Rebuilds the whole winner text on every call; entries are numbered from 1.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            Ticket ticket = (Ticket) list.get(i);
            text.append("🏆 Ganador ").append(i + 1).append(": Boleto #").append(ticket.getNumber());
            // A buyer name is added only when present and non-empty.
            if (ticket.getBuyerName() != null && !ticket.getBuyerName().isEmpty()) {
                text.append(" - ").append(ticket.getBuyerName());
            }
            text.append("\n");
        }
        winnersText.setText(text.toString());
        // Once index reaches count the final list stays shown and no spin starts.
        if (index >= count) {
            return;
        }
        // Example: 10 tickets and index 2 run the value from 0 to 32, which is 2 past three rounds
        // of 10.
        ValueAnimator animator = ValueAnimator.ofInt(0, 3 * tickets.size() + index);
        animator.setDuration(2000);
        animator.addUpdateListener(new TicketAnimationUpdateListener(this));
        animator.addListener(new TicketAnimationEndListener(this, index, list, count));
        animator.start();
    }
}
