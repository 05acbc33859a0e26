/*
 * Robolectric tests for the raffle share screens. Each test puts a raffle row in DatabaseHelper,
 * then reaches a share screen either through the ticket grid's share button or by starting it
 * directly with intent extras. Once the main looper has run its queued tasks, the tests check four
 * things: the Firestore document the screen wrote, the document id kept in the "raffle_ids"
 * preferences, the link and QR bitmap shown, and the intents fired by the WhatsApp, share and copy
 * buttons. Usernames carry System.nanoTime(), so preference keys and database rows from one test
 * never match another's.
 */
package com.belrivik.rifas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RaffleShareTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every expected link ends with this language code, read through the same helper the screens
     * use, so the asserts follow whatever locale the test device runs in.
     */
    private final String lang = LocaleHelper.getLanguage(app);

    /**
     * Runs each main-looper task that is due now, including Firestore callbacks and posted UI
     * updates; tasks posted with a delay stay queued until the clock is advanced.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * USER_TYPE picks the path under test: "OWNER" goes straight to the share screen, while
     * "VENDOR" first gets a dialog choosing between own tickets and the general list.
     */
    private static Intent gridIntent(long id, String name, String user, String type) {
        return new Intent(RuntimeEnvironment.getApplication(), TicketGridActivity.class)
                .putExtra("RAFFLE_ID", id).putExtra("TICKET_COUNT", 20).putExtra("RAFFLE_NAME", name)
                .putExtra("ORGANIZER", "Ana").putExtra("PRICE", "50").putExtra("DATE", "2025-12-24")
                .putExtra("LOTTERY", "Nacional").putExtra("USERNAME", user).putExtra("USER_TYPE", type);
    }

    /** Clicks the grid's share button (and a dialog button for sellers); returns the intent sent. */
    private static Intent shareFromGrid(Intent grid, int dialogButton) {
        // setup() drives create, start and resume, so the grid's views exist before the click.
        ActivityController<TicketGridActivity> c = Robolectric.buildActivity(TicketGridActivity.class, grid).setup();
        // The literal view id must match the ids generated for the grid layout; if those ids
        // change, this lookup returns null and the click throws.
        c.get().findViewById(2131230871).performClick();
        idle();
        // Zero means no dialog is expected, as on the owner path. The DialogInterface button
        // constants are negative (BUTTON_POSITIVE is -1, BUTTON_NEGATIVE is -2), so zero never
        // clashes with a real button.
        if (dialogButton != 0) {
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(dialogButton).performClick();
            idle();
        }
        // Takes the first recorded activity start off the shadow's queue, or null if the click
        // started nothing.
        Intent sent = shadowOf(c.get()).getNextStartedActivity();
        // The grid is torn down before the caller builds the share screen, so only one activity
        // from this helper stays alive.
        c.pause().stop().destroy();
        return sent;
    }

    private static DocumentSnapshot doc(String id) {
        // A one-element array lets the lambda store the snapshot. The result stays null if the get
        // has not succeeded by the time the looper is idle.
        DocumentSnapshot[] out = new DocumentSnapshot[1];
        FirebaseFirestore.getInstance().collection("raffles").document(id).get().addOnSuccessListener(d -> out[0] = d);
        idle();
        return out[0];
    }

    private String storedDocId(String user, long id) {
        // Key format is "raffle_<user>_<id>"; user "ana7" with raffle id 5 gives "raffle_ana7_5".
        // Returns null when no screen has stored an id for that pair.
        return app.getSharedPreferences("raffle_ids", Context.MODE_PRIVATE).getString("raffle_" + user + "_" + id, null);
    }

    private static boolean hasBitmap(ImageView v) {
        // True only when a BitmapDrawable holding a bitmap was set; an empty ImageView or another
        // drawable type gives false.
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
    }

    private static String clipboard(Context c) {
        // Throws if nothing was copied, because there is no primary clip, so a copy button that
        // does nothing fails the test with an exception.
        return c.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void ownerSharesRaffleFromGrid_syncsLinkQrWhatsAppShareAndCopy() {
        String owner = "ana" + System.nanoTime();
        long id = new DatabaseHelper(app).addRaffle(owner, "Rifa Navidad", "Ana", "50", "2025-12-24", "Nacional", 20);
        Intent sent = shareFromGrid(gridIntent(id, "Rifa Navidad", owner, "OWNER"), 0);
        // An owner gets no dialog: the grid starts RaffleShareActivity directly.
        assertEquals(RaffleShareActivity.class.getName(), sent.getComponent().getClassName());

        // Building from the grid's own intent means the share screen sees exactly the extras the
        // grid passed on.
        RaffleShareActivity a = Robolectric.buildActivity(RaffleShareActivity.class, sent).setup().get();
        idle();
        String docId = storedDocId(owner, id);
        assertNotNull(docId);
        assertEquals("Rifa Navidad", doc(docId).getString("name"));
        // Owner links carry showAll=true, unlike the seller's own-tickets link further down.
        String link = "https://raffle-share.example/raffle/" + docId + "?showAll=true&lang=" + lang;
        assertEquals(link, a.shareLink);
        assertTrue(hasBitmap(a.ivQrCode));
        // This toast text marks the path where a new document was created, as opposed to the
        // "recuperado" path checked at the end.
        assertEquals("¡Link generado exitosamente!", ShadowToast.getTextOfLatestToast());

        a.btnWhatsApp.performClick();
        // The WhatsApp button opens a wa.me URI with the message in its "text" query parameter,
        // not an explicit package intent.
        Uri wa = shadowOf(a).getNextStartedActivity().getData();
        assertEquals("wa.me", wa.getHost());
        assertTrue(wa.getQueryParameter("text").contains(link));

        a.btnShare.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(link));

        a.btnCopy.performClick();
        assertEquals(link, clipboard(a));
        assertEquals("Link copiado al portapapeles", ShadowToast.getTextOfLatestToast());

        // Sharing again reuses the stored document
        RaffleShareActivity again = Robolectric.buildActivity(RaffleShareActivity.class, sent).setup().get();
        idle();
        assertEquals(link, again.shareLink);
        assertEquals("Link recuperado correctamente", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sellerSharesOnlyOwnTicketsOrGeneralList() {
        String owner = "ana" + System.nanoTime();
        String seller = "v" + System.nanoTime();
        DatabaseHelper db = new DatabaseHelper(app);
        long general = db.addRaffle(owner, "Gran Rifa", "Ana", "50", "2025-12-24", "Nacional", 20);
        // The seller's sub-raffle has 10 tickets and its name follows the pattern "<general name>
        // - Vendedor <seller>". The grid intent only carries the general id, so the assert below
        // shows the grid resolved this row on its own.
        long own = db.addRaffle(owner, "Gran Rifa - Vendedor " + seller, "Ana", "50", "2025-12-24", "Nacional", 10);
        Intent grid = gridIntent(general, "Gran Rifa", seller, "VENDOR");

        // The positive dialog button picks the seller's own tickets.
        Intent mine = shareFromGrid(grid, DialogInterface.BUTTON_POSITIVE); // "Mis Boletos"
        assertEquals(own, mine.getLongExtra("RAFFLE_ID", -1));
        RaffleShareActivity a = Robolectric.buildActivity(RaffleShareActivity.class, mine).setup().get();
        idle();
        String docId = storedDocId(seller, own);
        // The document for the sub-raffle is stored under the seller's key and username, and its
        // link has showAll=false.
        assertEquals(seller, doc(docId).getString("username"));
        assertEquals("https://raffle-share.example/raffle/" + docId + "?showAll=false&lang=" + lang, a.shareLink);

        // The negative button keeps the general raffle id even though a seller is sharing.
        Intent all = shareFromGrid(grid, DialogInterface.BUTTON_NEGATIVE); // "Lista General"
        assertEquals(general, all.getLongExtra("RAFFLE_ID", -1));
        RaffleShareActivity b = Robolectric.buildActivity(RaffleShareActivity.class, all).setup().get();
        idle();
        // The general list's id is looked up under the owner's key, and its document names the
        // owner, not the seller who shared it.
        String generalDoc = storedDocId(owner, general);
        assertEquals(owner, doc(generalDoc).getString("username"));
        assertEquals("https://raffle-share.example/raffle/" + generalDoc + "?showAll=true&lang=" + lang, b.shareLink);
    }

    /**
     * These extras have no ORGANIZER or TICKET_COUNT but do have SORTEO. They are used for screens
     * started directly rather than from the grid.
     */
    private Intent shareExtras(Class<?> screen, String user, long id) {
        return new Intent(app, screen).putExtra("RAFFLE_NAME", "Rifa Auto").putExtra("DATE", "2025-12-24")
                .putExtra("PRICE", "50").putExtra("LOTTERY", "Nacional").putExtra("SORTEO", "7")
                .putExtra("USERNAME", user).putExtra("RAFFLE_ID", id);
    }

    @Test
    public void optimizedShareScreen_createsLinkQrAndShares() {
        String owner = "ana" + System.nanoTime();
        long id = new DatabaseHelper(app).addRaffle(owner, "Rifa Auto", "Ana", "50", "2025-12-24", "Nacional", 20);
        ActivityController<OptimizedRaffleShareActivity> c =
                Robolectric.buildActivity(OptimizedRaffleShareActivity.class, shareExtras(OptimizedRaffleShareActivity.class, owner, id)).setup();
        OptimizedRaffleShareActivity a = c.get();
        idle();
        String docId = storedDocId(owner, id);
        assertEquals("Rifa Auto", doc(docId).getString("name"));
        // This screen's link has only the lang parameter, with no showAll flag.
        String link = "https://raffle-share.example/raffle/" + docId + "?lang=" + lang;
        assertEquals(link, a.infoText.getText().toString());
        assertTrue(hasBitmap(a.qrCodeView));

        a.whatsAppButton.performClick();
        Intent wa = shadowOf(a).getNextStartedActivity();
        // Unlike RaffleShareActivity, this screen's WhatsApp button sends an explicit package
        // intent with EXTRA_TEXT rather than a wa.me URI.
        assertEquals("com.whatsapp", wa.getPackage());
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        // The Facebook button goes through a chooser; the link is checked in the wrapped send
        // intent.
        a.facebookButton.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(link));
        a.copyLinkButton.performClick();
        assertEquals(link, clipboard(a));
        assertEquals("Link copiado al portapapeles", ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }

    @Test
    public void simpleShareScreen_showsLinkQrAndShares() {
        String owner = "ana" + System.nanoTime();
        long id = new DatabaseHelper(app).addRaffle(owner, "Rifa Auto", "Ana", "50", "2025-12-24", "Nacional", 20);
        // Storing "doc42" first means the screen finds an existing id, so the link is built from
        // it with no Firestore write.
        app.getSharedPreferences("raffle_ids", Context.MODE_PRIVATE).edit().putString("raffle_" + owner + "_" + id, "doc42").commit();
        SimpleShareActivity a = Robolectric.buildActivity(SimpleShareActivity.class, shareExtras(SimpleShareActivity.class, owner, id)).setup().get();
        idle();
        String link = "https://raffle-share.example/raffle/doc42?lang=" + lang;
        assertEquals(link, a.infoText.getText().toString());
        assertTrue(hasBitmap(a.qrImage));

        a.whatsAppButton.performClick();
        Intent wa = shadowOf(a).getNextStartedActivity();
        assertEquals("com.whatsapp", wa.getPackage());
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).contains(link));
        a.shareButton.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(link));
        a.copyLinkButton.performClick();
        assertEquals(link, clipboard(a));
        assertEquals("Link copiado al portapapeles", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncErrorShowsErrorText() {
        // This id has no row in the database, so the lookup fails on purpose.
        long missing = 987654321L;
        RaffleShareActivity a = Robolectric.buildActivity(RaffleShareActivity.class,
                shareExtras(RaffleShareActivity.class, "ana", missing)).setup().get();
        idle();
        // RaffleShareActivity stays open in an error state: the subtitle shows the error, sharing
        // is disabled and the progress bar is hidden.
        assertEquals("Error al generar link. Inténtalo de nuevo.", a.tvShareSubtitle.getText().toString());
        assertEquals("Error: Raffle not found", ShadowToast.getTextOfLatestToast());
        assertFalse(a.btnShare.isEnabled());
        assertEquals(View.GONE, a.progressBar.getVisibility());

        ActivityController<OptimizedRaffleShareActivity> c = Robolectric.buildActivity(OptimizedRaffleShareActivity.class,
                shareExtras(OptimizedRaffleShareActivity.class, "ana", missing)).setup();
        idle();
        // The optimized screen shows a different error toast and closes itself rather than staying
        // open.
        assertEquals("Error: Rifa no encontrada", ShadowToast.getTextOfLatestToast());
        assertTrue(c.get().isFinishing());
        // The controller was only set up, so destroy is called to end the finishing activity's
        // lifecycle.
        c.destroy();
    }

    @Test
    public void linkShownByItsRunnableCopiesWithCopyAndSharesWithShare() {
        // The raffle id is not in the database, so the screen's own sync fails first; any link
        // shown afterwards can only come from the callback below.
        RaffleShareActivity a = Robolectric.buildActivity(RaffleShareActivity.class,
                shareExtras(RaffleShareActivity.class, "ana", 987654322L)).setup().get();
        idle();
        // Hands a document id straight to the callback, with no Firestore involved; the link built
        // from it carries showAll=true.
        new RaffleLinkCallback(a, 2).onSuccess("doc12");
        idle();
        String link = "https://raffle-share.example/raffle/doc12?showAll=true&lang=" + lang;
        assertEquals(link, a.tvShareSubtitle.getText().toString());
        a.btnCopy.performClick();
        assertEquals(link, clipboard(a));
        // The expected toast is read from the activity's resources instead of being written out
        // here.
        assertEquals(a.getString(2131820747), ShadowToast.getTextOfLatestToast());
        // Copying starts no activity; only the share button below fires an intent.
        assertNull(shadowOf(a).getNextStartedActivity());
        a.btnShare.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void leftShareScreenStopsItsSubtitleLoop() {
        String owner = "ana" + System.nanoTime();
        long id = new DatabaseHelper(app).addRaffle(owner, "Rifa Bucle", "Ana", "50", "2025-12-24", "Nacional", 20);
        ActivityController<RaffleShareActivity> c = Robolectric.buildActivity(RaffleShareActivity.class,
                shareExtras(RaffleShareActivity.class, owner, id)).setup();
        idle();
        // A visible QR shows the link was built, so the subtitle loop has started before the
        // screen is left.
        assertEquals(View.VISIBLE, c.get().ivQrCode.getVisibility());
        c.pause().stop().destroy();
        // Moves the clock ten seconds past destruction, long enough for several rounds of a loop
        // that still reposted itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Nothing waits to run later: the loop reposted itself every 3 s
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis());
    }

    @Test
    public void testShareActivityShowsItsText() {
        TestShareActivity a = Robolectric.buildActivity(TestShareActivity.class).setup().get();
        // The screen sets a plain TextView as its content, so it is the first child of the content
        // frame.
        TextView text = (TextView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Test Share Activity - Si ves esto, la navegación funciona", text.getText().toString());
    }
}
