/*
 * Drives the raffle draw through its screens under Robolectric. Each test gives its raffles to a
 * user name made unique with the clock, writes them through DatabaseHelper and opens
 * SorteoActivity from Home's card. It then works the widgets and dialogs, and follows the started
 * intents into the animated draw, the reveal screen and the results screen. The helpers build on
 * each other: seed stores the tickets, openSorteo and pick prepare the screen, and confirmStart
 * and launchDraw pass the confirm dialogs. The main looper only moves when idle or idleUntil run
 * it, so each interaction is followed by one of them.
 */
package com.belrivik.rifas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrivik.rifas.views.LotteryDrumView;
import com.belrivik.rifas.views.NeumorphicCardView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The draw (issue 8): setup screen opened from Home, the animated draw, its saved results, sharing
 * them, the fallback draw without animation and the reveal screen.
 */
@RunWith(RobolectricTestRunner.class)
// Native graphics: MaterialButton shapes (Path.op) are very slow in the legacy mode.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SorteoTest {

    /**
     * Writes and reads ticket lists in the JSON form that updateRaffleTickets stores and the draw
     * results keep.
     */
    private static final Gson GSON = new Gson();
    /** The animated screen runs a particle thread until it is destroyed. */
    private ActivityController<SorteoAnimationProfessionalActivity> drawScreen;

    /**
     * Runs after every test, so a failing test still stops the particle thread. A test that
     * destroys the screen itself sets the field to null, so the screen is not destroyed twice.
     */
    @After
    public void closeDrawScreen() {
        if (drawScreen != null) {
            drawScreen.pause().stop().destroy();
        }
    }

    @Test
    public void pickRaffleStatsPoolAndWinnerCount() {
        // The clock makes the user name unique, so raffles from other tests in the same database
        // never show up in this list.
        String user = "sorteo" + System.nanoTime();
        seed(user, "Rifa Uno", 5, 2);
        seed(user, "Rifa Dos", 8, 4);
        SorteoActivity a = openSorteo(user);

        pick(a, "Rifa Uno");
        assertEquals("Rifa Uno", a.selectedRaffle.getRaffleName());
        // The last argument is the unsold count: 5 tickets minus 2 sold gives 3, and for Rifa Dos
        // 8 minus 4 gives 4.
        assertEquals(a.getString(R.string.sorteo_stats, "Rifa Uno", 5, 2, 3), a.statsText.getText().toString());
        ListView list = a.findViewById(R.id.raffleList);
        // A tap on a row of the list must also move the spinner to that row, so both widgets agree
        // on the selection.
        int dos = indexOf(a, "Rifa Dos");
        list.performItemClick(null, dos, dos);
        idle();
        assertEquals("Rifa Dos", a.selectedRaffle.getRaffleName());
        assertEquals(dos, a.raffleSpinner.getSelectedItemPosition());
        assertEquals(a.getString(R.string.sorteo_stats, "Rifa Dos", 8, 4, 4), a.statsText.getText().toString());

        click(a, R.id.btnOptionSold);
        assertTrue(a.optionRadioRight.isChecked());
        assertFalse(a.optionRadioLeft.isChecked());
        click(a, R.id.btnOptionAll);
        assertTrue(a.optionRadioLeft.isChecked());

        // Six presses end at 5, so the plus button does not raise the count past 5 here.
        for (int i = 0; i < 6; i++) {
            click(a, R.id.btnPlus);
        }
        assertEquals("5", a.countText.getText().toString());
        click(a, R.id.btnMinus);
        assertEquals("4", a.countText.getText().toString());
        // The hidden number picker follows the count text.
        assertEquals(4, a.winnersPicker.getValue());

        // Tapping the count opens a list dialog. Item 1 sets the count to 2 in the field, the text
        // and the picker, and closes the dialog.
        click(a, R.id.countText);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        idle();
        assertEquals(2, a.quantity);
        assertEquals("2", a.countText.getText().toString());
        assertEquals(2, a.winnersPicker.getValue());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startRefusesNoRaffleEmptyPoolTooManyWinnersAndRangeOnlyRaffle() {
        // A user with no raffles gets the no-raffles text, and Start only shows a toast.
        SorteoActivity none = openSorteo("sorteo" + System.nanoTime());
        assertEquals(none.getString(R.string.sorteo_no_raffles), none.statsText.getText().toString());
        click(none, R.id.btnStartSorteo);
        assertEquals(none.getString(R.string.select_raffle_first), ShadowToast.getTextOfLatestToast());

        String user = "sorteo" + System.nanoTime();
        seed(user, "Sin ventas", 4, 0);
        seed(user, "Dos vendidos", 4, 2);
        // A large GENERAL raffle keeps only its range until tickets are sold (CreateRaffleSubmitListener).
        long range = db().addRaffle(user, "Mega - GENERAL", "Org", "10", "2030-01-01", "Lotería", 6000);
        db().updateRaffleTickets(range, "GENERAL:0-5999:1:vendors=2");
        SorteoActivity a = openSorteo(user);
        // Sold-only mode: "Sin ventas" has no sold ticket, so its pool is empty.
        click(a, R.id.btnOptionSold);

        pick(a, "Sin ventas");
        confirmStart(a);
        assertEquals(a.getString(R.string.no_eligible_tickets), ShadowToast.getTextOfLatestToast());

        // With 2 tickets sold, two presses raise the winner count to 3, one more than the pool
        // holds.
        pick(a, "Dos vendidos");
        click(a, R.id.btnPlus);
        click(a, R.id.btnPlus);
        confirmStart(a);
        assertEquals(a.getString(R.string.not_enough_tickets), ShadowToast.getTextOfLatestToast());

        // The range-only raffle stores no ticket list, so there is nothing to draw from.
        pick(a, "Mega - GENERAL");
        confirmStart(a);
        assertEquals(a.getString(R.string.no_tickets_data), ShadowToast.getTextOfLatestToast());
        // None of the refusals closes the setup screen.
        assertFalse(a.isFinishing());
    }

    @Test
    public void raffleAlreadyDrawnShowsEarlierWinners() {
        String user = "sorteo" + System.nanoTime();
        long id = seed(user, "Rifa Sorteada", 5, 5);
        Ticket earlier = new Ticket(3);
        earlier.setBuyerName("Ana");
        // One earlier draw is stored for this raffle, of type OCUPADOS, with ticket 3 won by Ana.
        db().saveSorteoResults(id, Arrays.asList(earlier), "OCUPADOS");
        SorteoActivity a = openSorteo(user);
        pick(a, "Rifa Sorteada");

        click(a, R.id.btnStartSorteo);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorteo ya realizado", shadowOf(done).getTitle().toString());
        // The negative button of the "already drawn" dialog shows the earlier winners instead of
        // drawing again.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AlertDialog winners = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ganadores del sorteo anterior", shadowOf(winners).getTitle().toString());
        String message = shadowOf(winners).getMessage().toString();
        assertTrue(message, message.contains("Tipo: OCUPADOS") && message.contains("• Boleto #3 - Ana"));
        // Only looking at the earlier draw stores no new one.
        assertEquals(1, db().getSorteosByRaffleId(id).size());
    }

    @Test
    public void animatedDrawPicksDistinctWinnersWithNumberAndName() {
        String user = "sorteo" + System.nanoTime();
        long id = seed(user, "Gran Rifa", 6, 6);
        SorteoActivity a = openSorteo(user);
        pick(a, "Gran Rifa");
        // From the starting count of 1, two presses give the 3 winners that launchDraw expects.
        click(a, R.id.btnPlus);
        click(a, R.id.btnPlus);
        SorteoAnimationProfessionalActivity p = launchDraw(a, "Gran Rifa", 6, 3);

        Set<Integer> drawn = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // The first spin is started by btnCancel and the later ones by btnSpin.
            View go = p.findViewById(i == 0 ? R.id.btnCancel : R.id.btnSpin);
            go.performClick();
            assertTrue(p.drumView.spinning);
            // The spin has ended once the next or the finish button appears.
            idleUntil(() -> p.finishButton.getVisibility() == View.VISIBLE || p.nextButton.getVisibility() == View.VISIBLE);
            // The info text holds the winning number, the status text the buyer that seed gave it,
            // and the drum's winner ball carries the same number.
            int number = Integer.parseInt(p.infoView.getText().toString());
            assertTrue("repeated winner " + number, drawn.add(number));
            assertTrue(number >= 0 && number < 6);
            assertEquals("Comprador " + number, p.statusView.getText().toString());
            assertEquals(number, p.drumView.winnerBall.number);
        }
        // Each winner leaves the pool: 6 tickets minus 3 winners leaves 3 eligible.
        assertEquals(3, p.eligibleTickets.size());
        assertEquals(View.GONE, p.nextButton.getVisibility());
        assertEquals(View.VISIBLE, p.finishButton.getVisibility());
        int flagged = 0;
        // In the stored tickets, exactly the drawn numbers are flagged as winners.
        for (Ticket t : tickets(db().getTicketsDataForRaffle(id))) {
            flagged += t.isWinner() ? 1 : 0;
            assertEquals(drawn.contains(t.getNumber()), t.isWinner());
        }
        assertEquals(3, flagged);
    }

    @Test
    public void finishSavesDrawAndResultsListEveryWinner() {
        String user = "sorteo" + System.nanoTime();
        long id = seed(user, "Rifa Final", 6, 3);
        SorteoActivity a = openSorteo(user);
        pick(a, "Rifa Final");
        // Sold-only mode: tickets 0 to 2 form the pool, and one press asks for 2 winners.
        click(a, R.id.btnOptionSold);
        click(a, R.id.btnPlus);
        SorteoAnimationProfessionalActivity p = launchDraw(a, "Rifa Final", 3, 2);
        p.findViewById(R.id.btnCancel).performClick();
        idleUntil(() -> p.nextButton.getVisibility() == View.VISIBLE);
        p.findViewById(R.id.btnSpin).performClick();
        idleUntil(() -> p.finishButton.getVisibility() == View.VISIBLE);
        // Finishing stores the draw, closes the animated screen and starts the results screen.
        p.findViewById(R.id.btnBackToRaffle).performClick();
        idle();

        List<Map<String, Object>> sorteos = db().getSorteosByRaffleId(id);
        assertEquals(1, sorteos.size());
        // A sold-only draw is saved with type OCUPADOS.
        assertEquals("OCUPADOS", sorteos.get(0).get("type"));
        List<Ticket> saved = tickets((String) sorteos.get(0).get("winners"));
        assertEquals(2, saved.size());
        assertTrue(p.isFinishing());

        Intent next = shadowOf(p).getNextStartedActivity();
        assertEquals(SorteoResultsActivity.class.getName(), next.getComponent().getClassName());
        // The results screen is built from the intent that the draw sent, so its cards show what
        // the draw passed on.
        SorteoResultsActivity r = Robolectric.buildActivity(SorteoResultsActivity.class, next).setup().get();
        assertEquals(2, r.winnersContainer.getChildCount());
        for (int i = 0; i < 2; i++) {
            Ticket w = saved.get(i);
            assertTrue("only sold tickets can win", w.getNumber() < 3);
            assertEquals("Comprador " + w.getNumber(), w.getBuyerName());
            assertEquals("555-" + w.getNumber(), w.getBuyerPhone());
            String card = texts(r.winnersContainer.getChildAt(i));
            // Cards number the winners from 1 and show the ticket, the buyer and the phone.
            assertTrue(card, card.contains("GANADOR #" + (i + 1)) && card.contains("Boleto N° " + w.getNumber())
                    && card.contains("👤 Comprador " + w.getNumber()) && card.contains("📞 555-" + w.getNumber()));
        }
    }

    @Test
    public void drumDropsAnEarlierWinnerAndStopsWithItsScreen() {
        String user = "sorteo" + System.nanoTime();
        seed(user, "Rifa Tambor", 4, 4);
        SorteoActivity a = openSorteo(user);
        pick(a, "Rifa Tambor");
        SorteoAnimationProfessionalActivity p = launchDraw(a, "Rifa Tambor", 4, 1);
        LotteryDrumView drum = p.drumView;
        // selectWinner picks the ball with that number and drops any winner chosen before.
        drum.selectWinner(2);
        assertEquals(2, drum.winnerBall.number);
        drum.selectWinner(9); // no ball has this number
        assertNull(drum.winnerBall);

        // Starting a spin runs the spin animator until the screen is torn down.
        p.findViewById(R.id.btnCancel).performClick();
        assertTrue(drum.spinAnimator.isRunning());
        drawScreen.pause().stop().destroy();
        // Cleared so the teardown after the test does not destroy the screen a second time.
        drawScreen = null;
        assertFalse(drum.spinAnimator.isRunning());
    }

    @Test
    public void winnerCountCardShowsItsShadowsAndPressedState() {
        SorteoActivity a = openSorteo("sorteo" + System.nanoTime());
        // The minus button sits two levels below the card that holds the winner count.
        NeumorphicCardView card = (NeumorphicCardView) a.findViewById(R.id.btnMinus).getParent().getParent();
        // The bitmap is as big as the laid-out card, so the pixels 12 px from the top and bottom
        // edges lie inside it.
        Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        // The face is inset 20 px; its dark shadow shows below it and its light one above it.
        assertTrue(Color.alpha(bitmap.getPixel(card.getWidth() / 2, card.getHeight() - 12)) > 0);
        assertTrue(Color.alpha(bitmap.getPixel(card.getWidth() / 2, 12)) > 0);

        // The card keeps the pressed state that is set on it.
        card.setPressed(true);
        assertTrue(card.isPressed());
    }

    @Test
    public void largePoolTravelsThroughTempTable() {
        String user = "sorteo" + System.nanoTime();
        // 1200 unsold tickets, drawn in the default all-tickets mode.
        long id = seed(user, "Rifa Grande", 1200, 0);
        SorteoActivity a = openSorteo(user);
        pick(a, "Rifa Grande");
        SorteoAnimationProfessionalActivity p = launchDraw(a, "Rifa Grande", 1200, 1);
        // The intent carries only 1000 numbers, yet the screen ends up with all 1200. The full
        // pool comes from the temporary table, which is left empty once it has been read.
        assertEquals(1000, p.getIntent().getIntegerArrayListExtra("ticketNumbers").size());
        assertEquals(1200, p.eligibleTickets.size());
        assertTrue(db().getTempSorteoTickets(id).isEmpty());
    }

    @Test
    public void animatedScreenWithoutTicketsCloses() {
        // A draw intent with no ticket numbers: the screen shows an error toast and finishes
        // during setup.
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), SorteoAnimationProfessionalActivity.class)
                .putExtra("raffleId", 1L).putExtra("winnersCount", 1);
        drawScreen = Robolectric.buildActivity(SorteoAnimationProfessionalActivity.class, empty).setup();
        SorteoAnimationProfessionalActivity p = drawScreen.get();
        assertEquals("Error: No hay números disponibles para el sorteo", ShadowToast.getTextOfLatestToast());
        assertTrue(p.isFinishing());
    }

    @Test
    public void resultsShareAsTextAndGoHome() {
        Intent results = new Intent(RuntimeEnvironment.getApplication(), SorteoResultsActivity.class)
                .putIntegerArrayListExtra("winnerNumbers", new ArrayList<>(Arrays.asList(7, 2)))
                .putStringArrayListExtra("winnerNames", new ArrayList<>(Arrays.asList("Ana", "")))
                .putStringArrayListExtra("winnerPhones", new ArrayList<>(Arrays.asList("555", "")))
                .putExtra("raffleId", 4L).putExtra("raffleName", "Rifa Navidad");
        SorteoResultsActivity r = Robolectric.buildActivity(SorteoResultsActivity.class, results).setup().get();
        assertEquals(2, r.winnersContainer.getChildCount());

        // btnBackToRaffles shares the results: a chooser wraps a plain-text ACTION_SEND.
        r.findViewById(R.id.btnBackToRaffles).performClick();
        Intent chooser = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Rifa Navidad")
                && text.contains("🏆 GANADOR #1\nBoleto N° 7\n👤 Ana\n📞 555\n")
                && text.contains("🏆 GANADOR #2\nBoleto N° 2\n\n"));

        // btnBackToRaffle goes back to Home on a cleared task and finishes the results screen.
        r.findViewById(R.id.btnBackToRaffle).performClick();
        Intent home = shadowOf(r).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        // The mask checks only these two flags, so other flags the screen may set do not matter.
        assertEquals(flags, home.getFlags() & flags);
        assertTrue(r.isFinishing());

        // With no winner extras, the results screen finishes during setup.
        Intent none = new Intent(RuntimeEnvironment.getApplication(), SorteoResultsActivity.class);
        assertTrue(Robolectric.buildActivity(SorteoResultsActivity.class, none).setup().get().isFinishing());
    }

    @Test
    public void drawsWithoutAnimationWhenAnimatedScreenCannotStart() {
        String user = "sorteo" + System.nanoTime();
        long id = seed(user, "Rifa Simple", 4, 4);
        SorteoActivity a = openSorteo(user);
        pick(a, "Rifa Simple");
        click(a, R.id.btnPlus);
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, Robolectric refuses to start an activity the package manager
        // does not know. Removing the animated screen therefore makes its launch fail, and the
        // fallback path runs.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, SorteoAnimationProfessionalActivity.class));

        confirmStart(a);
        // The positive button of the second confirmation starts the draw.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error al iniciar el sorteo"));
        List<Map<String, Object>> sorteos = db().getSorteosByRaffleId(id);
        assertEquals(1, sorteos.size());
        assertEquals("TODOS", sorteos.get(0).get("type"));
        List<Ticket> saved = tickets((String) sorteos.get(0).get("winners"));
        assertEquals(2, saved.size());
        assertTrue(saved.get(0).getNumber() != saved.get(1).getNumber());

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorteo Completado", shadowOf(done).getTitle().toString());
        String message = shadowOf(done).getMessage().toString();
        for (int i = 0; i < 2; i++) {
            Ticket w = saved.get(i);
            // The completion dialog lists each winner in the order of the saved list, numbered
            // from 1.
            assertTrue(message, message.contains("Ganador " + (i + 1) + ": Boleto #" + w.getNumber() + " - Comprador " + w.getNumber()));
        }
        // Closing the completion dialog finishes the setup screen.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void revealScreenShowsWinnersOneAfterAnotherAndCloses() {
        ArrayList<Ticket> pool = new ArrayList<>();
        // Five tickets numbered 10 to 14, each with a buyer name based on its number.
        for (int i = 10; i < 15; i++) {
            Ticket t = new Ticket(i);
            t.setBuyerName("Cliente " + i);
            pool.add(t);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SorteoAnimationActivity.class)
                .putParcelableArrayListExtra("tickets", pool).putExtra("winnersCount", 3);
        SorteoAnimationActivity a = Robolectric.buildActivity(SorteoAnimationActivity.class, intent).setup().get();

        List<String> headers = new ArrayList<>();
        // Up to 600 steps of 50 ms, which is 30 s of looper time. The header is recorded each time
        // a winner is added, and the assertion fails if two winners are added in one step.
        for (int step = 0; step < 600 && headers.size() < 3; step++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (a.winners.size() > headers.size()) {
                assertEquals("one winner at a time", headers.size() + 1, a.winners.size());
                headers.add(a.headerText.getText().toString());
            }
        }
        // The list text is complete once it has one line per winner.
        idleUntil(() -> a.winnersText.getText().toString().split("\n").length == 3);
        assertEquals(3, a.winners.size());
        assertEquals(3, new HashSet<>(a.winners).size());
        String all = a.winnersText.getText().toString();
        for (int i = 0; i < 3; i++) {
            int n = a.winners.get(i).getNumber();
            // While each winner was being revealed, the header showed that winner's number.
            assertEquals(String.valueOf(n), headers.get(i));
            assertTrue(all, n >= 10 && n < 15 && all.contains("🏆 Ganador " + (i + 1) + ": Boleto #" + n + " - Cliente " + n));
        }
        a.findViewById(R.id.btnClose).performClick();
        assertTrue(a.isFinishing());

        // With no ticket list, the reveal screen finishes during setup.
        Intent empty = new Intent(RuntimeEnvironment.getApplication(), SorteoAnimationActivity.class);
        assertTrue(Robolectric.buildActivity(SorteoAnimationActivity.class, empty).setup().get().isFinishing());
    }

    // --- helpers ---

    private static DatabaseHelper db() {
        // Every call opens a new helper on the same application, so later calls see what earlier
        // ones wrote.
        return new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** A raffle as the app stores it; its first {@code sold} tickets are sold to "Comprador n". */
    private static long seed(String user, String name, int count, int sold) {
        // Fixed organizer, price, date and kind. Only the user, the name and the ticket count
        // vary.
        long id = db().addRaffle(user, name, "Org", "10", "2030-01-01", "Lotería", count);
        List<Ticket> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Ticket t = new Ticket(i);
            // The first tickets, numbers 0 up to sold minus 1, become sold, with the name
            // "Comprador n" and the phone "555-n".
            if (i < sold) {
                t.setSold(true);
                t.setBuyerName("Comprador " + i);
                t.setBuyerPhone("555-" + i);
            }
            list.add(t);
        }
        // The list replaces whatever ticket data addRaffle stored.
        db().updateRaffleTickets(id, GSON.toJson(list));
        return id;
    }

    private static List<Ticket> tickets(String json) {
        // The TypeToken keeps the element type, so Gson builds Ticket objects and not maps.
        return GSON.fromJson(json, new TypeToken<List<Ticket>>() {}.getType());
    }

    /** Home's draw card, then the intent it sends. */
    private static SorteoActivity openSorteo(String user) {
        // Home needs the signed-in user name. The draw card sends it on to the draw screen.
        Intent login = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("USERNAME", user);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, login).setup().get();
        home.findViewById(R.id.cardSorteo).performClick();
        Intent draw = shadowOf(home).getNextStartedActivity();
        assertEquals(SorteoActivity.class.getName(), draw.getComponent().getClassName());
        SorteoActivity a = Robolectric.buildActivity(SorteoActivity.class, draw).setup().get();
        // Lets the work the screen posted during setup, such as loading raffles, run before the
        // test reads it.
        idle();
        return a;
    }

    /**
     * Returns -1 when no raffle has the name.
     */
    private static int indexOf(SorteoActivity a, String name) {
        for (int i = 0; i < a.raffles.size(); i++) {
            if (a.raffles.get(i).getRaffleName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Picks the raffle in the spinner. */
    private static void pick(SorteoActivity a, String name) {
        a.raffleSpinner.setSelection(indexOf(a, name));
        // The spinner reports a new selection through the looper. 100 ms of looper time delivers
        // it, and then selectedRaffle must match.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(name, a.selectedRaffle.getRaffleName());
    }

    private static void click(SorteoActivity a, int id) {
        a.findViewById(id).performClick();
        // Runs the work the click posted, such as a dialog or a toast, before the caller checks
        // it.
        idle();
    }

    /** Start button, then the first confirm dialog's positive button. */
    private static void confirmStart(SorteoActivity a) {
        click(a, R.id.btnStartSorteo);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The title check makes sure the positive button pressed is the confirm dialog's and not
        // that of some other dialog.
        assertEquals(a.getString(R.string.confirm_sorteo_title), shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Confirms twice and opens the animated screen with the intent SorteoActivity sends. */
    private SorteoAnimationProfessionalActivity launchDraw(SorteoActivity a, String name, int pool, int winners) {
        confirmStart(a);
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // The second dialog's message holds the raffle name, the pool size and the winner count,
        // so a wrong pool fails here.
        assertEquals(a.getString(R.string.confirmar_sorteo_message, name, pool, winners), shadowOf(last).getMessage().toString());
        last.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Starting the draw finishes the setup screen and starts the animated one with the winner
        // count as an extra.
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SorteoAnimationProfessionalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(winners, next.getIntExtra("winnersCount", 0));
        // Kept in drawScreen, so the teardown after the test destroys the animated screen.
        drawScreen = Robolectric.buildActivity(SorteoAnimationProfessionalActivity.class, next).setup();
        return drawScreen.get();
    }

    /**
     * Joins, depth-first, the text of every TextView below the view, each followed by a newline.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Runs the main looper 100 ms at a time until the draw reaches the expected state. */
    private static void idleUntil(java.util.function.BooleanSupplier state) {
        // Up to 300 steps of 100 ms, which is 30 s of looper time. The assertion then fails if the
        // state was never reached.
        for (int step = 0; step < 300 && !state.getAsBoolean(); step++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(state.getAsBoolean());
    }

    private static void idle() {
        // Runs the tasks that are already due, without moving the looper clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
