/*
 * Reads the raffle details from the intent, builds the public link and hands it to SimpleShareTask
 * on the UI thread. shareRaffle later sends a formatted message with that link through the system
 * chooser. buildShareMessage reads the fields set in onCreate, so it gives a complete message only
 * after onCreate has run.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the raffle's share link and QR code at once (SimpleShareTask), then syncs in the background.
 */
public class SimpleShareActivity extends AppCompatActivity {
    public TextView infoText;
    public ImageView qrImage;
    public ProgressBar progressBar;
    public Button whatsAppButton, shareButton, copyLinkButton;
    public String raffleName, date, price, lottery, drawName, username;
    public long raffleId;
    public String shareUrl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimized_raffle_share);
        setTitle("Compartir Rifa");

        Intent intent = getIntent();
        raffleName = intent.getStringExtra("RAFFLE_NAME");
        date = intent.getStringExtra("DATE");
        price = intent.getStringExtra("PRICE");
        lottery = intent.getStringExtra("LOTTERY");
        drawName = intent.getStringExtra("SORTEO");
        username = intent.getStringExtra("USERNAME");
        // A missing RAFFLE_ID becomes -1, and that then appears in the link key.
        raffleId = intent.getLongExtra("RAFFLE_ID", -1L);

        infoText = findViewById(R.id.infoText);
        qrImage = findViewById(R.id.qrCodeView);
        progressBar = findViewById(R.id.progressBar);
        whatsAppButton = findViewById(R.id.whatsAppButton);
        shareButton = findViewById(R.id.facebookButton);
        copyLinkButton = findViewById(R.id.copyLinkButton);
        // The three share buttons start disabled; onCreate itself never enables them.
        whatsAppButton.setEnabled(false);
        shareButton.setEnabled(false);
        copyLinkButton.setEnabled(false);

        // The raffle's Firestore id once synced; before the first sync, the "<user>_<id>" part of its raffle_ids key
        String key = username + "_" + raffleId;
        // Example: user "ana" and raffle 7 give the key "ana_7", so the code looks up
        // "raffle_ana_7" in the raffle_ids preferences and falls back to "ana_7". The current
        // language is then added as the lang query parameter.
        shareUrl = "https://raffle-share.example/raffle/"
                + getSharedPreferences("raffle_ids", MODE_PRIVATE).getString("raffle_" + key, key) + "?lang=" + LocaleHelper.getLanguage(this);
        // onCreate already runs on the UI thread, so runOnUiThread runs the task at once, before
        // onCreate returns.
        runOnUiThread(new SimpleShareTask(this, shareUrl));
    }

    /**
     * Builds a message that starts with the raffle name in asterisks and has one labelled line
     * each for date, price, lottery and draw. The link and a closing call to action follow. Labels
     * come from string resources, so they follow the app language.
     */
    public final String buildShareMessage() {
        return "🎟️ *" + raffleName + "*\n\n" +
               "📅 " + getString(R.string.date_label) + " " + date + "\n" +
               "💰 " + getString(R.string.price_label) + " " + price + "\n" +
               "🎲 " + getString(R.string.lottery_label) + " " + lottery + "\n" +
               "🎯 " + getString(R.string.draw_label) + " " + drawName + "\n\n" +
               "🔗 " + getString(R.string.ticket_verification_label) + "\n" +
               shareUrl + "\n\n" +
               getString(R.string.click_link_to_see);
    }

    /**
     * ACTION_SEND with plain text lets any app that accepts shared text receive the message. The
     * chooser shows every such app, and the subject is used only by apps that read EXTRA_SUBJECT.
     */
    public final void shareRaffle() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareMessage());
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Rifa: " + raffleName);
        startActivity(Intent.createChooser(shareIntent, "Compartir rifa por:"));
    }
}
