/*
 * Runs an animated raffle draw. It loads eligible tickets from a temporary database table or from
 * intent extras, and seeds the drum view with up to 100 ball numbers. On demand it spins the drum
 * and picks a random winner after a delay; when the draw ends it saves the winners and opens
 * SorteoResultsActivity with them. eligibleTickets, availableNumbers and winners are shared by
 * every step, and loadIntentData must run before any draw. Each delayed Runnable is recorded in
 * pendingCallbacks so onDestroy can cancel it, and if set-up throws, onCreate falls back to
 * performSimpleRaffle, which draws without animation or handler.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.belrivik.rifas.views.LotteryDrumView;
import com.belrivik.rifas.views.ParticleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Actividad profesional de animación de sorteo usando LotteryDrumView.
 */
public class SorteoAnimationProfessionalActivity extends AppCompatActivity {
    
    public static final int DEFAULT_VALUE;
    private static final String TAG = "SorteoAnimation";

    public LotteryDrumView drumView;
    public LottieAnimationView celebrationAnimation;
    public ParticleView particleView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView infoView;
    public TextView statusView;
    public LinearLayout controlsLayout;
    public MaterialButton drawButton;
    public MaterialButton nextButton;
    public MaterialButton finishButton;
    
    /**
     * Tickets that can still win; selectWinner removes each pick, so one ticket cannot be drawn
     * twice in a single draw.
     */
    public ArrayList<WinnerData> eligibleTickets;
    /**
     * Drawn tickets in draw order; finishLottery turns this list into the saved results and into
     * the extras for the results screen.
     */
    public ArrayList<WinnerData> winners;
    /**
     * Ball numbers given to the drum, at most 100 after loadIntentData, and then a random subset
     * of the eligible numbers.
     */
    public ArrayList<Integer> availableNumbers;

    /**
     * How many winners to draw, from the winnersCount extra (1 when absent); performSimpleRaffle
     * caps it at the number of eligible tickets.
     */
    public int winnersCount;
    /**
     * Read in onCreate for the subtitle as index plus one, so 0 shows winner 1.
     */
    public int currentWinnerIndex = 0;
    /**
     * From the raffleId extra, -1 when absent; finishLottery refuses any value of 0 or below, and
     * the temp-table path needs it above 0.
     */
    public long raffleId;
    public String raffleName;
    
    /**
     * Main-looper handler created at the end of onCreate; the delayed draw steps post through it.
     */
    public Handler handler;
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    public DatabaseHelper database;

    // Runnables pendientes, para cancelarlos en onDestroy
    public final ArrayList<Runnable> pendingCallbacks = new ArrayList<>();

    static {
        DEFAULT_VALUE = 0;
    }
    
    /**
     * Saves the drawn winners and hands them to the results screen. A raffleId of 0 or less aborts
     * before anything is saved or opened. The save is checked with hasSorteoBeenDone, but a failed
     * check only shows a warning and navigation goes ahead. Any exception shows a toast and closes
     * the activity without opening the results.
     */
    public final void finishLottery() {
        try {
            Log.d(TAG, "finishLottery called - raffleId: " + raffleId + ", winners: " + (winners != null ? winners.size() : 0));
            
            // Validate raffleId
            if (raffleId <= 0) {
                Log.e(TAG, "Invalid raffleId: " + raffleId);
                Toast.makeText(this, "Error: ID de rifa inválido", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            
            if (winners != null && !winners.isEmpty()) {
                // Obtener el tipo de tickets del sorteo
                Intent currentIntent = getIntent();
                String ticketTypeSetting = currentIntent.getStringExtra("ticketType");
                if (ticketTypeSetting == null) ticketTypeSetting = "TODOS";

                Log.d(TAG, "Saving sorteo results for raffle " + raffleId + " with " + winners.size() + " winners");
                
                // Guardar información del sorteo en la base de datos
                ArrayList<Ticket> winningTickets = new ArrayList<>();
                // Each winner becomes a Ticket carrying number, buyer name and phone, the shape
                // saveSorteoResults takes.
                for (WinnerData winner : winners) {
                    Ticket ticket = new Ticket(winner.number);
                    ticket.setBuyerName(winner.name);
                    ticket.setBuyerPhone(winner.phone);
                    winningTickets.add(ticket);
                }
                database.saveSorteoResults(raffleId, winningTickets, ticketTypeSetting);
                
                // Verify the sorteo was saved
                if (database.hasSorteoBeenDone(raffleId)) {
                    Log.d(TAG, "Sorteo saved successfully for raffle " + raffleId);
                } else {
                    Log.e(TAG, "Failed to save sorteo for raffle " + raffleId);
                    Toast.makeText(this, "Advertencia: El sorteo podría no haberse guardado correctamente", Toast.LENGTH_LONG).show();
                }
            } else {
                Log.w(TAG, "No winners to save for raffle " + raffleId);
            }

            // Ir a la pantalla de resultados del sorteo
            Intent resultsIntent = new Intent(this, SorteoResultsActivity.class);
            // Three parallel lists with one entry per winner at the same index, so the results
            // screen rebuilds each card by position; null names and phones become empty strings.
            ArrayList<Integer> winnerNumbers = new ArrayList<>();
            ArrayList<String> winnerNames = new ArrayList<>();
            ArrayList<String> winnerPhones = new ArrayList<>();
            for (WinnerData w : winners) {
                winnerNumbers.add(w.number);
                winnerNames.add(w.name != null ? w.name : "");
                winnerPhones.add(w.phone != null ? w.phone : "");
            }
            resultsIntent.putIntegerArrayListExtra("winnerNumbers", winnerNumbers);
            resultsIntent.putStringArrayListExtra("winnerNames", winnerNames);
            resultsIntent.putStringArrayListExtra("winnerPhones", winnerPhones);
            resultsIntent.putExtra("raffleId", raffleId);
            resultsIntent.putExtra("raffleName", raffleName);
            // With CLEAR_TOP, if SorteoResultsActivity already runs in the task, the activities
            // above it are closed instead of another copy stacking on top.
            resultsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            startActivity(resultsIntent);
            // Finishing here takes the draw screen off the back stack, so Back from the results
            // does not return to it.
            finish();
            
        } catch (Exception e) {
            Log.e(TAG, "Error finishing lottery: " + e.getMessage(), e);
            Toast.makeText(this, "Error al finalizar el sorteo", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    
    /**
     * Builds eligibleTickets and availableNumbers, preferring the temp sorteo table and falling
     * back to the ticketNumbers, buyerNames and buyerPhones extras. When no numbers result it
     * returns before creating winners, and onCreate then stops on the empty list. Any exception
     * resets all three lists to empty, which onCreate also treats as nothing to draw.
     */
    public final void loadIntentData() {
        try {
            Intent intent = getIntent();
            ArrayList<Integer> ticketNumbers = intent.getIntegerArrayListExtra("ticketNumbers");
            ArrayList<String> buyerNames = intent.getStringArrayListExtra("buyerNames");
            ArrayList<String> buyerPhones = intent.getStringArrayListExtra("buyerPhones");
            winnersCount = intent.getIntExtra("winnersCount", 1);
            raffleId = intent.getLongExtra("raffleId", -1);
            raffleName = intent.getStringExtra("raffleName");
            
            // Check if we should use temp table
            boolean useTempTable = intent.getBooleanExtra("useTempTable", false);
            
            Intent currentIntent = getIntent();
            int totalEligibleTicketsFromIntent = currentIntent.getIntExtra("totalEligibleTickets", 0);
            
            eligibleTickets = new ArrayList<>();
            availableNumbers = new ArrayList<>();
            
            // If using temp table, load directly from database
            if (useTempTable && raffleId > 0) {
                Log.d(TAG, "Loading tickets from temp table for raffle " + raffleId);
                List<Ticket> tempTickets = database.getTempSorteoTickets(raffleId);
                if (tempTickets != null && !tempTickets.isEmpty()) {
                    for (Ticket ticket : tempTickets) {
                        WinnerData winner = new WinnerData();
                        winner.number = ticket.getNumber();
                        winner.name = ticket.getBuyerName() != null ? ticket.getBuyerName() : "";
                        winner.phone = ticket.getBuyerPhone() != null ? ticket.getBuyerPhone() : "";
                        eligibleTickets.add(winner);
                        availableNumbers.add(winner.number);
                    }
                    Log.d(TAG, "Loaded " + eligibleTickets.size() + " tickets from temp table");
                } else {
                    Log.w(TAG, "No tickets found in temp table, using passed data");
                }
            }
            
            // Fallback or default: use intent data (only if not already loaded from temp table)
            if (eligibleTickets.isEmpty() && ticketNumbers != null && buyerNames != null) {
                for (int i = 0; i < ticketNumbers.size() && i < buyerNames.size(); i++) {
                    WinnerData winner = new WinnerData();
                    winner.number = ticketNumbers.get(i);
                    winner.name = buyerNames.get(i);
                    winner.phone = buyerPhones != null && i < buyerPhones.size() ? buyerPhones.get(i) : "";
                    eligibleTickets.add(winner);
                    availableNumbers.add(winner.number);
                }
            }
            
            if (availableNumbers.isEmpty()) {
                Log.e(TAG, "No available numbers for lottery");
                return;
            }
            
            // Limitar el número de bolas si hay demasiadas
            if (availableNumbers.size() > 100) {
                Log.w(TAG, "Too many numbers (" + availableNumbers.size() + "), limiting animation to 100");
                ArrayList<Integer> limitedNumbers = new ArrayList<>();
                Collections.shuffle(availableNumbers);
                for (int i = 0; i < 100; i++) {
                    limitedNumbers.add(availableNumbers.get(i));
                }
                availableNumbers = limitedNumbers;
            }
            
            // Created only once tickets are known, so every draw starts with no winners.
            winners = new ArrayList<>();
        } catch (Exception e) {
            Log.e(TAG, "Error getting intent data: " + e.getMessage(), e);
            // Inicializar con valores por defecto
            eligibleTickets = new ArrayList<>();
            availableNumbers = new ArrayList<>();
            winners = new ArrayList<>();
        }
    }
    
    /**
     * drumView and particleView may be missing; they are only logged and the draw runs without
     * them. A missing draw or finish button is rethrown and lands in the onCreate fallback.
     */
    public final void bindViews() {
        try {
            drumView = findViewById(R.id.lotteryDrum);
            TextView header = findViewById(R.id.titleView);
            titleView = findViewById(R.id.titleText);
            subtitleView = findViewById(R.id.subtitleText);
            infoView = findViewById(R.id.infoText);
            statusView = findViewById(R.id.statusText);
            controlsLayout = findViewById(R.id.controlsLayout);
            drawButton = findViewById(R.id.btnCancel);
            nextButton = findViewById(R.id.btnSpin);
            finishButton = findViewById(R.id.btnBackToRaffle);
            celebrationAnimation = findViewById(R.id.celebrationAnimation);
            particleView = findViewById(R.id.particleView);
            
            // Validar que las vistas críticas se encontraron
            if (drumView == null) {
                Log.e(TAG, "LotteryDrumView not found in layout");
            }
            if (particleView == null) {
                Log.e(TAG, "ParticleView not found in layout");
            }
            if (drawButton == null || finishButton == null) {
                throw new RuntimeException("Critical buttons not found in layout");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error initializing views: " + e.getMessage(), e);
            // Rethrowing means loadIntentData never runs, so the onCreate fallback finds no
            // eligible tickets and simply closes the screen.
            throw e; // Re-lanzar porque son críticas
        }
    }
    
    /**
     * Draws all winners at once without animation: shuffles the eligible list and keeps the first
     * min(winnersCount, size) entries, so 3 winners from 10 tickets are the first 3 after the
     * shuffle. It uses neither the handler nor the views, so it still works from the onCreate
     * fallback when set-up stopped early. With no tickets the activity just closes.
     */
    public final void performSimpleRaffle() {
        // Sorteo simple sin animaciones complejas
        try {
            if (eligibleTickets == null || eligibleTickets.isEmpty()) {
                finish();
                return;
            }
            
            Collections.shuffle(eligibleTickets);
            winners = new ArrayList<>();
            
            int count = Math.min(winnersCount, eligibleTickets.size());
            for (int i = 0; i < count; i++) {
                winners.add(eligibleTickets.get(i));
            }
            
            // Guardar y finalizar
            finishLottery();
        } catch (Exception e) {
            Log.e(TAG, "Error in performSimpleRaffle: " + e.getMessage(), e);
            finish();
        }
    }
    
    /**
     * Picks one winner uniformly at random from the remaining eligible tickets, moves it into
     * winners and marks it on the drum, then posts the display step two seconds later. With
     * nothing left to pick it goes straight to finishLottery. Errors show a toast and finish the
     * lottery with whatever winners exist so far.
     */
    public final void selectWinner() {
        try {
            // Verificar que hay tickets disponibles
            if (eligibleTickets == null || eligibleTickets.isEmpty()) {
                Log.e(TAG, "No eligible tickets to select from");
                finishLottery();
                return;
            }
            
            // Seleccionar un ganador aleatorio
            Random random = new Random();
            // nextInt(size) yields an index in 0..size-1, so with 7 tickets left each has the same
            // chance.
            int index = random.nextInt(eligibleTickets.size());
            WinnerData winner = eligibleTickets.get(index);
            
            winners.add(winner);
            
            // Remover de disponibles
            eligibleTickets.remove(index);
            
            // Actualizar availableNumbers
            if (availableNumbers != null) {
                // Integer.valueOf selects remove(Object), deleting the ball with this number; a
                // plain int would call remove(int) and delete by position. Only the first match
                // goes, and a number not on the drum leaves the list unchanged.
                availableNumbers.remove(Integer.valueOf(winner.number));
            }
            
            // Señalar el ganador en la animación si hay vista
            if (drumView != null) {
                try {
                    drumView.selectWinner(winner.number);
                } catch (Exception e) {
                    Log.e(TAG, "Error selecting winner in drum: " + e.getMessage());
                }
            }
            
            // Esperar antes de mostrar el resultado
            Runnable displayRunnable = new WinnerDisplayRunnable(0, this, winner);
            pendingCallbacks.add(displayRunnable);
            handler.postDelayed(displayRunnable, 2000);
        } catch (Exception e) {
            Log.e(TAG, "Error in selectWinner: " + e.getMessage(), e);
            Toast.makeText(this, "Error al seleccionar ganador", Toast.LENGTH_SHORT).show();
            finishLottery();
        }
    }
    
    /**
     * Starts one draw round: hides every control, spins the drum if there is one, and posts the
     * draw step after 5 seconds with the drum or 2 seconds without it. If anything here throws,
     * the wait is skipped and selectWinner is called directly.
     */
    public final void startLotteryDraw() {
        try {
            drawButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.GONE);
            if (controlsLayout != null) {
                controlsLayout.setVisibility(View.GONE);
            }
            
            // Iniciar animación si existe
            if (drumView != null) {
                try {
                    drumView.startSpin();
                } catch (Exception e) {
                    Log.e(TAG, "Error starting drum animation: " + e.getMessage());
                }
            }
            
            // Seleccionar ganador después de un delay (más corto si no hay animación)
            Runnable drawRunnable = new SorteoRunnable(this, 0);
            pendingCallbacks.add(drawRunnable);
            long delay = (drumView != null) ? 5000 : 2000;
            handler.postDelayed(drawRunnable, delay);
        } catch (Exception e) {
            Log.e(TAG, "Error in startLotteryDraw: " + e.getMessage(), e);
            // Si falla, seleccionar el ganador directamente
            selectWinner();
        }
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {
            setContentView(R.layout.activity_sorteo_animation_professional);
            
            database = new DatabaseHelper(this);
            
            // Inicializar views
            bindViews();
            
            // Obtener datos del intent
            loadIntentData();
            
            // Validación crítica
            if (availableNumbers == null || availableNumbers.isEmpty()) {
                Toast.makeText(this, "Error: No hay números disponibles para el sorteo", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            
            // Configurar UI
            if (titleView != null) {
                titleView.setText(raffleName != null ? raffleName : "Rifa");
            }
            // Shows the one-based winner position, e.g. "Seleccionando ganador 1 de 3" for the
            // first of three winners.
            subtitleView.setText(String.format("Seleccionando ganador %d de %d", currentWinnerIndex + 1, winnersCount));
            
            // Iniciar partículas si no están en marcha
            if (particleView != null && !particleView.running) {
                particleView.startAnimation();
            }
            
            // Inicializar el tambor de lotería con bolas
            if (drumView != null) {
                try {
                    // The drum gets availableNumbers, so it shows at most 100 balls.
                    drumView.initBalls(availableNumbers);
                } catch (Exception e) {
                    Log.e(TAG, "Error initializing lottery drum: " + e.getMessage(), e);
                }
            } else {
                Log.w(TAG, "LotteryDrumView is null, continuing without animation");
            }
            
            // Configurar botones
            drawButton.setOnClickListener(new SorteoClickListener(this, 0));
            nextButton.setOnClickListener(new SorteoClickListener(this, 1));
            finishButton.setOnClickListener(new SorteoClickListener(this, 2));
            
            // Handler para callbacks
            handler = new Handler(Looper.getMainLooper());
        } catch (Exception e) {
            Log.e(TAG, "Error in onCreate: " + e.getMessage(), e);
            Toast.makeText(this, "Error al iniciar el sorteo: " + e.getMessage(), Toast.LENGTH_LONG).show();
            
            // Como fallback, permitir continuar sin la animación
            try {
                performSimpleRaffle();
            } catch (Exception ex) {
                finish();
            }
        }
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        
        // Limpiar callbacks
        if (handler != null) {
            for (Runnable r : pendingCallbacks) {
                handler.removeCallbacks(r);
            }
            pendingCallbacks.clear();
        }
        
        // Limpiar animaciones
        if (celebrationAnimation != null) {
            celebrationAnimation.cancelAnimation();
        }
        if (particleView != null) {
            particleView.running = false;
            Thread animationThread = particleView.animationThread;
            if (animationThread != null) {
                animationThread.interrupt();
            }
        }
        
        // Cerrar base de datos
        if (database != null) {
            database.close();
        }
    }
}
