/*
 * Checks that QrCodeActivity's QR image encodes the user's id, SRC and email. The test reads the
 * bitmap's pixels, decodes them with the ZXing QRCodeReader, and parses the text as Base64
 * (NO_WRAP) of UTF-8 JSON.
 */
package com.evvolin.kiosoft2;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.evvolin.kiosoft2.config.AppConfig;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeActivityTest {

    @Test
    public void qrCodeReadsBackAsTheUsersData() throws Exception {
        AppConfig.USER_ID = "4521";
        AppConfig.SRC = "src-3";
        AppConfig.USER_NAME = "ann@test";
        QrCodeActivity activity = Robolectric.buildActivity(QrCodeActivity.class).setup().get();

        // The image must be a BitmapDrawable; any other drawable type fails this cast.
        Bitmap bitmap = ((BitmapDrawable) activity.qrImage.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();

        JSONObject user = JSONObject.parseObject(new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8));
        // The JSON keys are UserID, SRC and Email, and each one must match the value set before
        // the activity started.
        assertEquals("4521", user.getString("UserID"));
        assertEquals("src-3", user.getString("SRC"));
        assertEquals("ann@test", user.getString("Email"));
    }
}
