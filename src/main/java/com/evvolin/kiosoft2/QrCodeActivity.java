/*
 * Shows a QR code for the signed-in user. onCreate puts the user ID, SRC and user name from
 * AppConfig into a map, serializes it to JSON with fastjson, passes the JSON through
 * Encrypt.encode and draws the result with QRCodeUtil into an ImageView. Back closes an open
 * drawer first. Otherwise it starts the room status screen or the main screen, depending on
 * AppConfig.APP_IS_CAMPUS, and closes this one.
 */
package com.evvolin.kiosoft2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.evvolin.kiosoft2.RoomStatus.NewRoomStatusActivity;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.utils.Encrypt;
import com.evvolin.kiosoft2.utils.QRCodeUtil;

import java.util.HashMap;
import java.util.Map;

public class QrCodeActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle.setText(getText(R.string.washboard_refill));
        initFrame(R.layout.qrcode_main);
        ButterKnife.bind(this);

                // ceshi_img belongs to qrcode_main, so this lookup depends on initFrame having run
                // just above.
                qrImage = findViewById(R.id.ceshi_img);

                String userid = AppConfig.USER_ID;
                String src = AppConfig.SRC;
                String UserName=AppConfig.USER_NAME;
                if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(src)){
                    TextUtils.isEmpty(UserName);
                }
                // Any failure while building, encoding or drawing the code is only printed. The
                // image then stays as the layout left it.
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    // The payload has three keys: UserID, SRC and Email. The user name is stored
                    // under Email.
                    map.put("UserID", userid);
                    map.put("SRC", src);
                    map.put("Email", UserName);
                    String jsonDate = JSON.toJSONString(map);
                    String qrString = Encrypt.encode(jsonDate);
                    Bitmap qrCodeBmp = QRCodeUtil.createQRCode(qrString);
                    qrImage.setImageBitmap(qrCodeBmp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

    /**
     * Set in onCreate, and shows the generated QR bitmap.
     */
    public ImageView qrImage;
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
    }
    @Override
    public void onBackPressed() {
    DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {

            // Campus builds return to NewRoomStatusActivity, and all others return to
            // MainActivity.
            Intent intent = null;
            if (AppConfig.APP_IS_CAMPUS) {
                intent = new Intent(QrCodeActivity.this, NewRoomStatusActivity.class);

            } else {
                intent = new Intent(QrCodeActivity.this, MainActivity.class);

            }
        startActivity(intent);

        // This screen is closed after the next one starts, so it does not stay behind it in the
        // back stack.
        finish();

        super.onBackPressed();
        }
    }
}
