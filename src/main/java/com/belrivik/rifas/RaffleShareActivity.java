/*
 * Shows a raffle's image and obtains a public share link for it, then offers that link as a QR
 * code, a WhatsApp message, a clipboard copy and a system share. onCreate disables the three
 * buttons, hides the QR, starts a rotating loading message and asks SimpleSyncService to sync the
 * raffle. The success callback stores shareLink, shows the QR and enables and wires the buttons,
 * while the error callback stops the loading text. Every share action reads shareLink, so the
 * buttons stay disabled until the success callback has run.
 */
package com.belrivik.rifas;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class RaffleShareActivity extends androidx.appcompat.app.AppCompatActivity {

    public TextView tvShareTitle, tvShareSubtitle;
    public ImageView ivQrCode, ivRaffleImage;
    public Button btnWhatsApp, btnCopy, btnShare;
    public ProgressBar progressBar;
    
    /**
     * All of these come from intent extras; a missing one is null and prints as null in the share
     * message.
     */
    public String raffleName, raffleDate, rafflePrice, lotteryName, sorteoNumber, username;
    public long raffleId;
    /**
     * Set only in the success callback; null until then.
     */
    public String shareLink;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_raffle_share);
        
        // Obtener datos del intent
        raffleName = getIntent().getStringExtra("RAFFLE_NAME");
        raffleDate = getIntent().getStringExtra("DATE");
        rafflePrice = getIntent().getStringExtra("PRICE");
        lotteryName = getIntent().getStringExtra("LOTTERY");
        sorteoNumber = getIntent().getStringExtra("SORTEO");
        username = getIntent().getStringExtra("USERNAME");
        // -1 when the extra is absent.
        raffleId = getIntent().getLongExtra("RAFFLE_ID", -1);
        
        // Configurar Toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Compartir Rifa");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        // Inicializar componentes
        tvShareTitle = findViewById(R.id.tvShareTitle);
        tvShareSubtitle = findViewById(R.id.tvShareSubtitle);
        ivQrCode = findViewById(R.id.ivQrCode);
        ivRaffleImage = findViewById(R.id.ivRaffleImage);
        progressBar = findViewById(R.id.progressBar);
        btnWhatsApp = findViewById(R.id.btnWhatsApp);
        btnCopy = findViewById(R.id.btnCopy);
        btnShare = findViewById(R.id.btnShare);

        // Deshabilitar botones hasta que se genere el link
        btnWhatsApp.setEnabled(false);
        btnCopy.setEnabled(false);
        btnShare.setEnabled(false);
        // INVISIBLE rather than GONE also acts as the loading flag: the message loop below keeps
        // running only while the QR is invisible.
        ivQrCode.setVisibility(View.INVISIBLE); // Invisible pero conservando su espacio en el layout

        // Cargar imagen de la rifa si existe
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        // The raffle is read here only for its image; a missing raffle, path or file leaves the
        // image view as the layout defines it.
        Raffle raffle = dbHelper.getRaffleById(raffleId);

        if (raffle != null && raffle.getImagePath() != null && !raffle.getImagePath().isEmpty()) {
            File imageFile = new File(raffle.getImagePath());
            if (imageFile.exists()) {
                try {
                    // decodeFile returns null for a file it cannot decode, and that case only logs
                    // an error.
                    Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    if (bitmap != null) {
                        ivRaffleImage.setImageBitmap(bitmap);
                        ivRaffleImage.setVisibility(View.VISIBLE);
                        android.util.Log.d("SHARE_ACTIVITY", "Imagen cargada exitosamente: " + raffle.getImagePath());
                    } else {
                        android.util.Log.e("SHARE_ACTIVITY", "No se pudo decodificar la imagen");
                    }
                } catch (Exception e) {
                    android.util.Log.e("SHARE_ACTIVITY", "Error al cargar imagen: " + e.getMessage());
                }
            } else {
                android.util.Log.d("SHARE_ACTIVITY", "Archivo de imagen no existe: " + raffle.getImagePath());
            }
        } else {
            android.util.Log.d("SHARE_ACTIVITY", "No hay imagen para esta rifa");
        }

        // Generar link público usando SimpleSyncService
        android.util.Log.d("SHARE_ACTIVITY", "Starting generateShareLink - username: " + username + ", raffleId: " + raffleId);
        
        // Animación de carga
        String[] loadingMessages = {
            "Generando link...",
            "Preparando código QR...", 
            "Casi listo...",
            "¡Completado!"
        };
        
        // Cycles the four messages every 2000 ms and wraps back to the first after the last. It
        // stops when the QR becomes visible, when the activity is destroyed, or when onError
        // clears the handler.
        final android.os.Handler messageHandler = new android.os.Handler();
        Runnable messageUpdater = new Runnable() {
            int index = 0;
            @Override
            public void run() {
                // The isDestroyed check ends the loop once the screen is gone, so the handler does
                // not keep updating a finished activity.
                if (ivQrCode.getVisibility() == View.INVISIBLE && !isDestroyed()) {
                    tvShareSubtitle.setText(loadingMessages[index % loadingMessages.length]);
                    index++;
                    messageHandler.postDelayed(this, 2000);
                }
            }
        };
        messageHandler.post(messageUpdater);
        
        com.belrivik.rifas.firebase.SimpleSyncService simpleSyncService = new com.belrivik.rifas.firebase.SimpleSyncService(this);

        android.util.Log.d("SHARE_ACTIVITY", "Calling getOrCreateFirestoreId");
        
        // Obtener el username del dueño para sincronización
        String ownerUsername = this.username;
        // USER_TYPE and SHARE_AS_VENDOR decide whose username keys the synced raffle.
        String userType = getIntent().getStringExtra("USER_TYPE");
        boolean shareAsVendor = getIntent().getBooleanExtra("SHARE_AS_VENDOR", false);
        
        // Si el usuario es un vendedor, obtener el username del dueño
        if ("VENDOR".equals(userType)) {
            // For vendors, the sync uses the raffle owner's username when the local raffle row has
            // one; otherwise it keeps the vendor's own username.
            DatabaseHelper dbHelper2 = new DatabaseHelper(this);
            Raffle raffleForOwner = dbHelper2.getRaffleById(raffleId);
            if (raffleForOwner != null && raffleForOwner.getUsername() != null) {
                ownerUsername = raffleForOwner.getUsername();
                android.util.Log.d("SHARE_ACTIVITY", "Vendor detected. Using owner username for sync: " + ownerUsername);
            }
        }
        
        // Vendedores que comparten sus boletos usan su propio username para el ID en Firebase
        if ("VENDOR".equals(userType) && shareAsVendor) {
            ownerUsername = this.username;
            android.util.Log.d("SHARE_ACTIVITY", "Vendor sharing their tickets - Using vendor username for Firebase ID: " + ownerUsername);
        } else if ("VENDOR".equals(userType) && !shareAsVendor) {
            android.util.Log.d("SHARE_ACTIVITY", "Vendor sharing general list - Using owner username for Firebase ID: " + ownerUsername);
        }
        
        // onSuccess moves all its view updates onto the main thread with runOnUiThread before
        // touching any view.
        simpleSyncService.syncRaffle(ownerUsername, raffleId, new com.belrivik.rifas.firebase.SimpleSyncService.RaffleSyncCallback() {
            @Override
            public void onSuccess(String publicId, String link, boolean isNewSync) {
                // Capturar variables necesarias antes de runOnUiThread
                final String finalLink = link;
                final String finalPublicId = publicId;
                
                runOnUiThread(() -> {
                    android.util.Log.d("SHARE_ACTIVITY", "Callback successful! PublicId: " + finalPublicId);
                    // Stored before the QR code and the buttons use it.
                    shareLink = finalLink;
                    
                    // Ocultar progress bar
                    progressBar.setVisibility(View.GONE);
                    
                    // Generar QR con animación de fade-in
                    QRCodeGenerator.generateQRCode(shareLink, ivQrCode, 300, 300);
                    
                // Fade-in para QR y mantenerlo visible
                ivQrCode.setAlpha(0f);
                // Making the QR visible is what ends the loading-message loop and lets the
                // subtitle pulse below run. Setting alpha to 0 first lets it fade in over 500 ms.
                ivQrCode.setVisibility(View.VISIBLE);
                
                ivQrCode.animate()
                    .alpha(1f)
                    .setDuration(500)
                    .start();
                
                // Cambiar subtítulo
                tvShareSubtitle.setText("Compartir");
                
                // Rotar mensajes cada 3 segundos
                final String[] shareMessages = {"Compartir", "Compartir", "Compartir"};
                final int[] messageIndex = {0};
                final android.os.Handler handler = new android.os.Handler();
                
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The loop ends with the screen, so it does not keep a left screen alive.
                        if (ivQrCode.getVisibility() == View.VISIBLE && !isDestroyed()) {
                            // Fade out
                            tvShareSubtitle.animate()
                                .alpha(0f)
                                .setDuration(300)
                                .withEndAction(() -> {
                                    // Change text and fade in
                                    tvShareSubtitle.setText(shareMessages[messageIndex[0] % shareMessages.length]);
                                    messageIndex[0]++;
                                    tvShareSubtitle.animate()
                                        .alpha(1f)
                                        .setDuration(300)
                                        .start();
                                })
                                .start();
                            handler.postDelayed(this, 3000);
                        }
                    }
                });

                // Debug: mostrar link completo en consola
                android.util.Log.d("SHARE_ACTIVITY", "Link generado exitosamente:       " + shareLink);
                android.util.Log.d("SHARE_ACTIVITY", "PublicId:                 " + publicId);
                android.util.Log.d("SHARE_ACTIVITY", "Es nuevo link:     " + isNewSync);

                // Habilitar botones
                btnWhatsApp.setEnabled(true);
                btnCopy.setEnabled(true);
                btnShare.setEnabled(true);

                // Configurar botones con verificación de estado
                btnWhatsApp.setOnClickListener(v -> {
                    // Checks the enabled state at tap time; a disabled button shows the
                    // still-generating toast instead.
                    if (btnWhatsApp.isEnabled()) {
                        shareToWhatsApp();
                    } else {
                        Toast.makeText(RaffleShareActivity.this, "El link aún se está generando...", Toast.LENGTH_SHORT).show();
                    }
                });

                btnCopy.setOnClickListener(v -> {
                    if (btnCopy.isEnabled()) {
                        copyLinkToClipboard();
                    } else {
                        Toast.makeText(RaffleShareActivity.this, "El link aún se está generando...", Toast.LENGTH_SHORT).show();
                    }
                });

                btnShare.setOnClickListener(v -> {
                    if (btnShare.isEnabled()) {
                        shareRaffle();
                    } else {
                        Toast.makeText(RaffleShareActivity.this, "El link aún se está generando...", Toast.LENGTH_SHORT).show();
                    }
                });

                // Mostrar toast informativo
                String message = isNewSync ? "¡Link generado exitosamente!" : "Link recuperado correctamente";
                Toast.makeText(RaffleShareActivity.this, message, Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onError(String error) {
                android.util.Log.e("SHARE_ACTIVITY", "Callback error: " + error);
                // Stop the loading messages so they do not overwrite the error text
                messageHandler.removeCallbacksAndMessages(null);
                // Hides the spinner but leaves the QR invisible and the buttons disabled, so no
                // share action can run after a failure.
                progressBar.setVisibility(View.GONE);
                tvShareSubtitle.setText("Error al generar link. Inténtalo de nuevo.");
                Toast.makeText(RaffleShareActivity.this, "Error: " + error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Opens the WhatsApp web share address with the whole message URL-encoded as its text
     * parameter. If no app can handle the view intent, startActivity throws, and a toast says
     * WhatsApp is not installed.
     */
    private void shareToWhatsApp() {
        String message = buildShareMessage();

        try {
            // Intentar abrir WhatsApp directamente
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://wa.me/?text=" + Uri.encode(message)));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "WhatsApp no está instalado", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Copies only the bare link, not the full message, under the clip label Link de Rifa.
     */
    private void copyLinkToClipboard() {
        // Guards against copying before the link exists.
        if (shareLink != null) {
            android.content.ClipboardManager clipboard = 
                (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Link de Rifa", shareLink);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Link copiado al portapapeles", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "No hay link para copiar", Toast.LENGTH_SHORT).show();
        }
    }

    public final void shareRaffle() {
        // Sends the full message through the system chooser rather than to a specific app.
        String message = buildShareMessage();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Rifa: " + raffleName);
        startActivity(Intent.createChooser(shareIntent, "Compartir rifa por:"));
    }

    /**
     * Assembles the message from localized string resources and the intent extras, using asterisk
     * markup and putting the link on its own line. The order of lines here is what both the
     * WhatsApp and the system share send.
     */
    public final String buildShareMessage() {
        StringBuilder message = new StringBuilder();
        message.append("🎟️ *").append(raffleName).append("*\n\n");
        message.append("📅 ").append(getString(R.string.label_date)).append(" ").append(raffleDate).append("\n");
        message.append("💰 ").append(getString(R.string.label_price)).append(" ").append(rafflePrice).append("\n");
        message.append("🎲 ").append(getString(R.string.label_lottery)).append(" ").append(lotteryName).append("\n");
        message.append("🎯 ").append(getString(R.string.label_sorteo)).append(" ").append(sorteoNumber).append("\n\n");
        message.append("🔗 ").append(getString(R.string.share_link_label)).append("\n");
        message.append(shareLink).append("\n\n");
        message.append(getString(R.string.share_hint));
        return message.toString();
    }
}
