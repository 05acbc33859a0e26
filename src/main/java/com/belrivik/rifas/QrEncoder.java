/*
 * Turns a string into a QR code bitmap with ZXing, at 512 by 512 by default or at a requested
 * size. Each matrix module is painted as one black or white pixel.
 */
package com.belrivik.rifas;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Encodes text as a black-on-white QR code bitmap.
 */
public final class QrEncoder {
    /**
     * Only static methods, so the class is never instantiated.
     */
    private QrEncoder() {
    }

    public static Bitmap encode(String text) throws WriterException {
        return encode(text, 512, 512);
    }

    public static Bitmap encode(String text, int requestedWidth, int requestedHeight) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, requestedWidth, requestedHeight);
        // The bitmap takes the matrix's own size, which ZXing can make larger than requested when
        // the code needs more modules than the requested pixels.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // RGB_565 has no alpha channel, which is enough for pure black and white.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
