package com.evvolin.kiosoft2.subaccount;

import android.os.Bundle;

import com.evvolin.kiosoft2.BaseActivity;
import com.evvolin.kiosoft2.R;

/**
 * The sub-accounts' history screen, whose content is not part of this code: it shows its title
 * only. Its name is the banner-ad key of the history lists.
 */
public class NewHistoryBaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate so that BaseActivity has set up the screen that mTitle
        // belongs to.
        mTitle.setText(R.string.history);
    }
}
