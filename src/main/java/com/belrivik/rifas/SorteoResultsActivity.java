/*
 * Shows the drawn winners as a stack of cards, one per entry in the winnerNumbers extra, with the
 * buyer's name and phone taken from the parallel winnerNames and winnerPhones lists at the same
 * index. onCreate reads the extras, closes the screen when there are no winners, then binds views,
 * builds the cards and wires the two buttons. Any exception during set-up closes the activity.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class SorteoResultsActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE;
    private static final String TAG = "SorteoResults";
    
    public TextView titleView;
    public LinearLayout winnersContainer;
    public MaterialButton shareButton;
    public MaterialButton homeButton;
    
    public ArrayList<Integer> winnerNumbers;
    public ArrayList<String> winnerNames;
    public ArrayList<String> winnerPhones;
    public String raffleName;

    static {
        DEFAULT_VALUE = 0;
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            setContentView(R.layout.activity_sorteo_results);
            
            // Obtener datos del intent
            readIntentExtras();
            
            // Validar que hay ganadores
            if (winnerNumbers == null || winnerNumbers.isEmpty()) {
                Log.e(TAG, "No winners data received");
                finish();
                return;
            }
            
            // Inicializar vistas
            bindViews();
            
            // Mostrar ganadores
            displayWinners();
            
            // Configurar botones
            shareButton.setOnClickListener(new SorteoResultsClickListener(this, 0));
            homeButton.setOnClickListener(new SorteoResultsClickListener(this, 1));
            
        } catch (Exception e) {
            Log.e(TAG, "Error in onCreate: " + e.getMessage(), e);
            finish();
        }
    }
    
    /**
     * Must run before bindViews, which reads raffleName for the title. Lists missing from the
     * intent stay null.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        winnerNumbers = intent.getIntegerArrayListExtra("winnerNumbers");
        winnerNames = intent.getStringArrayListExtra("winnerNames");
        winnerPhones = intent.getStringArrayListExtra("winnerPhones");
        intent.getLongExtra("raffleId", -1);
        raffleName = intent.getStringExtra("raffleName");
    }

    /**
     * Also sets the two-line title: a fixed heading, then the raffle name or nothing.
     */
    public final void bindViews() {
        titleView = findViewById(R.id.titleView);
        winnersContainer = findViewById(R.id.winnersContainer);
        shareButton = findViewById(R.id.btnBackToRaffles);
        homeButton = findViewById(R.id.btnBackToRaffle);

        // Actualizar título
        titleView.setText("Resultados del Sorteo\n" + (raffleName != null ? raffleName : ""));
    }
    
    /**
     * Builds one card per winner number; a name or phone list shorter than the numbers gives empty
     * text, so 3 numbers with 2 names leave the third card without a name line. An error stops
     * adding cards but keeps those already added.
     */
    public final void displayWinners() {
        if (winnerNumbers == null || winnersContainer == null) {
            return;
        }
        
        try {
            // Mostrar cada ganador
            for (int i = 0; i < winnerNumbers.size(); i++) {
                String name = (winnerNames != null && i < winnerNames.size()) ? winnerNames.get(i) : "";
                String phone = (winnerPhones != null && i < winnerPhones.size()) ? winnerPhones.get(i) : "";
                
                View winnerView = createWinnerCard(i + 1, winnerNumbers.get(i), name, phone);
                winnersContainer.addView(winnerView);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error displaying winners: " + e.getMessage(), e);
        }
    }
    
    /**
     * Builds a vertical card with the position heading, the ticket number and, only when not
     * empty, the name and phone lines. Radius, elevation, padding and margins are given in pixels;
     * text sizes are in sp. If anything fails, a plain text placeholder takes the card's place so
     * later positions still line up.
     */
    public final View createWinnerCard(int position, int number, String name, String phone) {
        try {
            // Crear card para el ganador
            CardView cardView = new CardView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 0, 0, 16);
            cardView.setLayoutParams(params);
            cardView.setRadius(12);
            cardView.setCardElevation(4);
            cardView.setContentPadding(24, 24, 24, 24);
            
            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.VERTICAL);
            
            // Posición del ganador
            TextView numberView = new TextView(this);
            numberView.setText("🏆 GANADOR #" + position);
            numberView.setTextSize(18);
            numberView.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
            container.addView(numberView);
            
            // Número del boleto
            TextView ticketNumberView = new TextView(this);
            ticketNumberView.setText("Boleto N° " + number);
            ticketNumberView.setTextSize(24);
            ticketNumberView.setTextColor(getResources().getColor(android.R.color.black));
            ticketNumberView.setPadding(0, 8, 0, 8);
            container.addView(ticketNumberView);
            
            // Nombre del comprador (si existe)
            if (name != null && !name.isEmpty()) {
                TextView nameView = new TextView(this);
                nameView.setText("👤 " + name);
                nameView.setTextSize(16);
                nameView.setTextColor(getResources().getColor(android.R.color.darker_gray));
                container.addView(nameView);
            }
            
            // Teléfono/Contacto (si existe)
            if (phone != null && !phone.isEmpty()) {
                TextView phoneView = new TextView(this);
                phoneView.setText("📞 " + phone);
                phoneView.setTextSize(16);
                phoneView.setTextColor(getResources().getColor(android.R.color.darker_gray));
                container.addView(phoneView);
            }
            
            cardView.addView(container);
            return cardView;
        } catch (Exception e) {
            Log.e(TAG, "Error creating winner card: " + e.getMessage(), e);
            TextView errorView = new TextView(this);
            errorView.setText("Error mostrando ganador #" + position);
            errorView.setPadding(16, 16, 16, 16);
            return errorView;
        }
    }
}
