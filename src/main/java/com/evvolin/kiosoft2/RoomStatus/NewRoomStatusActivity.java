package com.evvolin.kiosoft2.RoomStatus;

import android.os.Bundle;

import com.evvolin.kiosoft2.BaseActivity;
import com.evvolin.kiosoft2.R;

/**
 * A screen the app opens whose content is not part of this code: it shows its title only.
 */
public class NewRoomStatusActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The frame and mTitle exist only after the base onCreate.
        super.onCreate(savedInstanceState);
        mTitle.setText(R.string.room_status);
    }
}
