/*
 * Turns text into a 500 by 500 QR code bitmap. zxing encodes the text into a bit matrix, and each
 * set module becomes a black pixel and each clear one a white pixel.
 */
package com.evvolin.kiosoft2.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a text as a QR code bitmap (zxing).
 */
public class QRCodeUtil {
    /**
     * Width and height in pixels; the code is square.
     */
    public static final int SIZE = 500;

    public static Bitmap createQRCode(String content) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8, so non-ASCII characters are encoded as such.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Leaves a quiet zone one module wide around the code.
        hints.put(EncodeHintType.MARGIN, 1);
        // zxing scales the modules to fill SIZE and throws WriterException when the text cannot be
        // encoded.
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Row-major index; it matches the stride of SIZE passed to setPixels.
                pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // ARGB_8888 takes 4 bytes a pixel, so 500 by 500 is 1,000,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        return bitmap;
    }
}
