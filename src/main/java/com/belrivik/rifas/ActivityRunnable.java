/*
 * Runs one of three deferred UI jobs chosen by an integer mode, and casts the target object to the
 * activity or callback that mode expects. Mode 0 starts the home screen's notification helper.
 * Mode 1 fills the share screen once its link is ready, draws the link as a QR code and wires the
 * three share buttons. Any other mode reveals the draw animation's winners from index 0. A target
 * of the wrong type for its mode throws ClassCastException when run.
 */
package com.belrivik.rifas;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public final class ActivityRunnable implements Runnable {
    /**
     * Selects the job in run; every value other than 0 and 1 falls to the draw-animation branch.
     */
    public final int mode;
    public final Object target;

    public ActivityRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                HomeActivity homeActivity = (HomeActivity) this.target;
                homeActivity.notificationHelper.start(homeActivity);
                return;
            case 1:
                RaffleLinkCallback raffleLinkCallback = (RaffleLinkCallback) this.target;
                // The share activity is reached through the callback's contextRef, so that field
                // must hold an OptimizedRaffleShareActivity.
                OptimizedRaffleShareActivity optimizedRaffleShareActivity = (OptimizedRaffleShareActivity) raffleLinkCallback.contextRef;
                optimizedRaffleShareActivity.infoText.setText(optimizedRaffleShareActivity.shareLink);
                optimizedRaffleShareActivity.infoText.setVisibility(View.VISIBLE);
                optimizedRaffleShareActivity.progressBar.setVisibility(View.GONE);
                try {
                    // Encodes the share link as a 512 by 512 QR matrix; a WriterException skips
                    // the image, but the buttons below are still enabled.
                    BitMatrix bitMatrix = new QRCodeWriter().encode(optimizedRaffleShareActivity.shareLink, BarcodeFormat.QR_CODE, 512, 512);
                    int width = bitMatrix.getWidth();
                    int height = bitMatrix.getHeight();
                    // RGB_565 stores only opaque colors, which is enough for black and white
                    // modules.
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            // True matrix cells become black pixels and false cells become white.
                            bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                    optimizedRaffleShareActivity.qrCodeView.setImageBitmap(bitmap);
                    optimizedRaffleShareActivity.qrCodeView.setVisibility(View.VISIBLE);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                // The buttons are enabled and given listeners only after the link exists; each
                // listener's mode follows its button: 0 for WhatsApp, 1 for Facebook, 2 for copy
                // link.
                optimizedRaffleShareActivity.whatsAppButton.setEnabled(true);
                optimizedRaffleShareActivity.facebookButton.setEnabled(true);
                optimizedRaffleShareActivity.copyLinkButton.setEnabled(true);
                optimizedRaffleShareActivity.whatsAppButton.setOnClickListener(new RaffleShareClickListener(optimizedRaffleShareActivity, 0));
                optimizedRaffleShareActivity.facebookButton.setOnClickListener(new RaffleShareClickListener(optimizedRaffleShareActivity, 1));
                optimizedRaffleShareActivity.copyLinkButton.setOnClickListener(new RaffleShareClickListener(optimizedRaffleShareActivity, 2));
                return;
            default:
                SorteoAnimationActivity sorteoAnimationActivity = (SorteoAnimationActivity) this.target;
                sorteoAnimationActivity.revealWinners(sorteoAnimationActivity.winners, 0, sorteoAnimationActivity.winnersCount);
                return;
        }
    }
}
