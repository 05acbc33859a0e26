package com.belrivik.rifas;

import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.WriterException;

/**
 * Draws a black and white QR code of the given text into an ImageView.
 */
public final class QRCodeGenerator {

    public static void generateQRCode(String text, ImageView target, int width, int height) {
        try {
            target.setImageBitmap(QrEncoder.encode(text, width, height));
        } catch (WriterException e) {
            Log.e("QRCodeGenerator", "Error generating QR code", e);
        }
    }
}
