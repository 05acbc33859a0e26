/*
 * Builds a share screen for one raffle. The raffle's name, date, price, lottery, draw, owner and
 * ID are read from the intent extras. The QR view, info text and share buttons start hidden or
 * disabled while OptimizedSyncService.createRaffleLink runs with a RaffleLinkCallback.
 * buildShareMessage puts the details and shareLink into one text, and shareRaffle sends it through
 * the system chooser. The sync service is created with the activity and closed in onDestroy.
 */
package com.belrivik.rifas;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrivik.rifas.firebase.OptimizedSyncService;

public class OptimizedRaffleShareActivity extends androidx.appcompat.app.AppCompatActivity {
    public static final int DEFAULT_MODE;
    public TextView infoText;
    public String lottery;
    public String raffleName, date, price, drawName, username;
    public long raffleId;
    public OptimizedSyncService firebaseHelper;
    public String shareLink;
    public ImageView qrCodeView;
    public ProgressBar progressBar;
    public Button whatsAppButton, facebookButton, copyLinkButton;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optimized_raffle_share);

        
        Intent intent = getIntent();
        this.raffleName = intent.getStringExtra("RAFFLE_NAME");
        this.date = intent.getStringExtra("DATE");
        this.price = intent.getStringExtra("PRICE");
        this.lottery = intent.getStringExtra("LOTTERY");
        this.drawName = intent.getStringExtra("SORTEO");
        this.username = intent.getStringExtra("USERNAME");
        // A missing RAFFLE_ID extra yields -1, which is still passed to createRaffleLink.
        this.raffleId = intent.getLongExtra("RAFFLE_ID", -1L);
        
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Compartir Rifa");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        firebaseHelper = new OptimizedSyncService(this);
        
        infoText = (TextView) findViewById(R.id.infoText);
        qrCodeView = (ImageView) findViewById(R.id.qrCodeView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        whatsAppButton = (Button) findViewById(R.id.whatsAppButton);
        facebookButton = (Button) findViewById(R.id.facebookButton);
        copyLinkButton = (Button) findViewById(R.id.copyLinkButton);
        
        // Initially hide elements
        infoText.setVisibility(View.INVISIBLE);
        qrCodeView.setVisibility(View.INVISIBLE);
        whatsAppButton.setEnabled(false);
        facebookButton.setEnabled(false);
        copyLinkButton.setEnabled(false);
        
        // Debug logging
        Log.d("SHARE_DEBUG", "generateShareLink called with raffleId: " + raffleId + ", username: " + username);
        
        firebaseHelper.createRaffleLink(username, raffleId, new RaffleLinkCallback(this, 1));
    }
    
    /**
     * String concatenation prints any null field as "null", so shareLink must be set before this
     * is called. The labels come from string resources, and the raffle name is wrapped in
     * asterisks.
     */
    public final String buildShareMessage() {
        return "🎟️ *" + raffleName + "*\n\n" +
               "📅 " + getString(R.string.date_label) + " " + date + "\n" +
               "💰 " + getString(R.string.price_label) + " " + price + "\n" +
               "🎲 " + getString(R.string.lottery_label) + " " + lottery + "\n" +
               "🎯 " + getString(R.string.draw_label) + " " + drawName + "\n\n" +
               "🔗 " + getString(R.string.ticket_verification_label) + "\n" +
               shareLink + "\n\n" +
               getString(R.string.click_link_to_see);
    }
    
    public final void shareRaffle() {
        String message = buildShareMessage();
        
        // A plain-text SEND intent carries the message as its text and "Rifa: " plus the raffle
        // name as its subject.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Rifa: " + raffleName);
        
        startActivity(Intent.createChooser(shareIntent, "Compartir rifa por:"));
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The service is closed only if onCreate got far enough to create it.
        if (firebaseHelper != null) {
            firebaseHelper.close();
        }
    }
}
