package com.belrivik.rifas;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.google.zxing.WriterException;

import qr.QrEncoder;

/**
 * Draws a black and white QR code of the given text into an ImageView.
 */
public final class QRCodeGenerator {

    public static Bitmap generateQRCode(String text, ImageView target, int width, int height) {
        try {
            Bitmap bmp = QrEncoder.encode(text, width, height);
            target.setImageBitmap(bmp);
            return bmp;
        } catch (WriterException e) {
            Log.e("QRCodeGenerator", "Error generating QR code", e);
            return null;
        }
    }
}
