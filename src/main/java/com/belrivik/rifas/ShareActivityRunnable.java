/*
 * Runs view updates for three screens, and the expected type of target depends on kind. Kind 0
 * expects a RaffleLinkCallback and works on the RaffleShareActivity in its contextRef. It shows
 * the link, renders it as a QR bitmap, ends the loading state, and wires the buttons to
 * ShareButtonListener: WhatsApp to kind 0, copy to kind 2, share to kind 1. Kind 1 expects a
 * TicketGridHolder and refreshes whichever ticket adapters its activity has created. Any other
 * kind expects a TicketShareActivity and shows a toast.
 */
package com.belrivik.rifas;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

// UI-thread tasks: share link and QR display, ticket adapter refresh, ticket limit notice
public final class ShareActivityRunnable implements Runnable {
    public final Object target;
    /**
     * Decides how target is cast in run. A target of the wrong type for its kind fails with
     * ClassCastException.
     */
    public final int kind;
    public ShareActivityRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {

            case 0x0: // Show the share link, its QR code and enable the share buttons
                ((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef).tvShareSubtitle.setText(((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef).shareLink);
                ((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef).tvShareSubtitle.setVisibility(View.VISIBLE);

                String link = ((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef).shareLink;
                com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();

                try {
                    // The link is encoded at a requested 512 by 512 pixels. The matrix's real size
                    // is read back below rather than assumed.
                    com.google.zxing.common.BitMatrix bitMatrix = writer.encode(link, com.google.zxing.BarcodeFormat.QR_CODE, 512, 512);
                    int w = bitMatrix.getWidth();
                    int h = bitMatrix.getHeight();
                    // RGB_565 has no alpha channel and uses two bytes per pixel, half as much as
                    // ARGB_8888.
                    Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                    // Copies the matrix one pixel at a time, with set modules black and the rest
                    // white. A 512 by 512 matrix takes 262,144 setPixel calls.
                    for (int x = 0; x < w; x++) {
                        for (int y = 0; y < h; y++) {
                            bmp.setPixel(x, y, bitMatrix.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);
                        }
                    }

                    ((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef).ivQrCode.setImageBitmap(bmp);
                    ((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef).ivQrCode.setVisibility(View.VISIBLE);
                } catch (com.google.zxing.WriterException e) {
                    // If encoding fails, the QR view keeps its previous visibility. The steps
                    // below still run, so the link stays usable through the buttons.
                    e.printStackTrace();
                }

                ((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef).progressBar.setVisibility(View.GONE);
                ((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef).tvShareTitle.setText(((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef).getString(R.string.link_ready));
                ((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef).btnWhatsApp.setEnabled(true);
                ((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef).btnCopy.setEnabled(true);
                ((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef).btnShare.setEnabled(true);
                ((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef).btnWhatsApp.setOnClickListener(new ShareButtonListener((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef, 0x0));
                ((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef).btnCopy.setOnClickListener(new ShareButtonListener((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef, 0x2));
                ((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef).btnShare.setOnClickListener(new ShareButtonListener((RaffleShareActivity) ((RaffleLinkCallback) this.target).contextRef, 0x1));

                return;

            case 0x1: // Refresh the ticket adapters
                // Each adapter is checked on its own because either may not exist yet. Only the
                // non-null ones are notified.
                if (((TicketGridHolder) this.target).activity.gridAdapter != null) {
                    ((TicketGridHolder) this.target).activity.gridAdapter.notifyDataSetChanged();
                }
                if (((TicketGridHolder) this.target).activity.ticketGroupAdapter != null) {
                    ((TicketGridHolder) this.target).activity.ticketGroupAdapter.notifyDataSetChanged();
                }
                return;

            default: // 0x2 — TicketShareActivity ticket limit notice
                Toast.makeText((TicketShareActivity) this.target, "Mostrando solo los primeros 100 boletos para evitar problemas de memoria", Toast.LENGTH_LONG).show();
                return;
        }
    }
}
