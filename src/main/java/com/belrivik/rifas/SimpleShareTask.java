/*
 * Performs the two stages of preparing SimpleShareActivity's share screen. The two-argument
 * constructor gives kind 0, which sets views and so runs on the UI thread. It shows shareUrl,
 * draws it as a QR code, enables and wires the three buttons, then starts a new thread running a
 * one-argument instance. That kind 1 instance syncs the raffle through SimpleSyncService off the
 * UI thread, using the activity's username and raffleId.
 */
package com.belrivik.rifas;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.belrivik.rifas.firebase.SimpleSyncService;

// Shows the share link and QR code, then syncs the raffle in the background
public final class SimpleShareTask implements Runnable {
    public final SimpleShareActivity activity;
    public final int kind;
    /**
     * Kind 1 is the background sync stage.
     */
    public SimpleShareTask(SimpleShareActivity activity) {
        kind = 0x1; this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0x0: // Show link and QR code
                ((SimpleShareActivity) this.activity).infoText.setText(((SimpleShareActivity) this.activity).shareUrl);
                ((SimpleShareActivity) this.activity).infoText.setVisibility(View.VISIBLE);
                ((SimpleShareActivity) this.activity).progressBar.setVisibility(View.GONE);

                // Generate QR code for the URL
                String qrContent = ((SimpleShareActivity) this.activity).shareUrl;
                com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();

                try {
                    // Encoded at a requested 512 by 512 pixels; the width and height are then
                    // taken from the matrix.
                    com.google.zxing.common.BitMatrix bitMatrix = writer.encode(qrContent, com.google.zxing.BarcodeFormat.QR_CODE, 512, 512);
                    int w = bitMatrix.getWidth();
                    int h = bitMatrix.getHeight();
                    Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                    for (int x = 0; x < w; x++) {
                        for (int y = 0; y < h; y++) {
                            bmp.setPixel(x, y, bitMatrix.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);
                        }
                    }
                    ((SimpleShareActivity) this.activity).qrImage.setImageBitmap(bmp);
                    ((SimpleShareActivity) this.activity).qrImage.setVisibility(View.VISIBLE);
                } catch (com.google.zxing.WriterException e) {
                    // An encoding failure leaves the QR image hidden, but the buttons are still
                    // enabled and the sync still starts below.
                    e.printStackTrace();
                }

                // Enable buttons
                ((SimpleShareActivity) this.activity).whatsAppButton.setEnabled(true);
                ((SimpleShareActivity) this.activity).shareButton.setEnabled(true);
                ((SimpleShareActivity) this.activity).copyLinkButton.setEnabled(true);

                // Set up button listeners
                ((SimpleShareActivity) this.activity).whatsAppButton.setOnClickListener(new SimpleShareClickListener(activity, 0));
                ((SimpleShareActivity) this.activity).shareButton.setOnClickListener(new SimpleShareClickListener(activity, 1));
                ((SimpleShareActivity) this.activity).copyLinkButton.setOnClickListener(new SimpleShareClickListener(activity, 2));

                // Sync in background
                new Thread(new SimpleShareTask(activity)).start();
                break;

            default: // 0x1 — background sync
                try {
                    // This runs on the thread started by kind 0, so the sharing buttons are
                    // already live and do not wait for it. Only exceptions thrown synchronously by
                    // the constructor or by syncRaffle reach this catch, where they are logged
                    // under SHARE. Results go to ShareSyncLogCallback with kind 0.
                    SimpleSyncService service = new SimpleSyncService((SimpleShareActivity) this.activity);
                    service.syncRaffle(
                        ((SimpleShareActivity) this.activity).username,
                        ((SimpleShareActivity) this.activity).raffleId,
                        new ShareSyncLogCallback(0)
                    );
                } catch (Exception e) {
                    Log.e("SHARE", "Error syncing with Firebase", e);
                }
                break;
        }
    }

    /**
     * Kind 0 is the UI stage, and the String argument only selects this constructor.
     */
    public SimpleShareTask(SimpleShareActivity act, String s) {
        kind = 0x0; this.activity = act;
    }
}
