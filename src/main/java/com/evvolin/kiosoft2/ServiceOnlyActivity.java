package com.evvolin.kiosoft2;

import android.os.Bundle;

/**
 * A screen the app opens whose content is not part of this code: it shows its title only.
 */
public class ServiceOnlyActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame and mTitle exist only after the base onCreate.
        mTitle.setText(R.string.title_service_only);
    }
}
