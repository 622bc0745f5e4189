package com.evvolin.kiosoft2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A screen the app opens whose content is not part of this code: it shows its title, and the
 * way to sign up.
 */
public class SignInActivity2 extends BaseActivity {

    /**
     * Callers add their own extras, such as RegistrationV2Activity's e-mail.
     */
    public static Intent getCallingIntent(Context context) {
        return new Intent(context, SignInActivity2.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitle.setText(R.string.title_sign_in);
        TextView signUp = new TextView(this);
        signUp.setText(R.string.title_sign_up);
        // Padding is in pixels, not dp, so its size changes with screen density.
        signUp.setPadding(48, 48, 48, 48);
        signUp.setOnClickListener(v -> startActivity(new Intent(this, RegistrationV2Activity.class)));
        // This single view fills the whole content frame.
        initFrame(signUp);
    }
}
