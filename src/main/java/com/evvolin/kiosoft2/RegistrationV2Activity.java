package com.evvolin.kiosoft2;

import android.os.Bundle;

import com.evvolin.kiosoft2.fragment.RegistrationFormFragment;

import java.util.HashMap;

/**
 * Sign-up: shows the registration form. A form the server accepts goes on to sign-in with its
 * e-mail; a refused one stays for the user to mend.
 */
public class RegistrationV2Activity extends BaseActivity implements RegistrationFormFragment.OnFormFragmentListener {
    public static final String EXTRA_EMAIL = "email";

    public String userNum;
    public HashMap<String, String> requestParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFrame(R.layout.activity_registration);
        mTitle.setText(R.string.title_sign_up);
        // After a recreation, the fragment manager restores the form itself. Adding it again would
        // stack two forms.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.registration_container, RegistrationFormFragment.newInstance("", ""))
                    .commit();
        }
    }

    @Override
    public void onFormPageSubmitSuccess(String userNum, HashMap<String, String> requestParams) {
        this.userNum = userNum;
        this.requestParams = requestParams;
        // The e-mail comes from the submitted params. If none was sent, the extra is null.
        startActivity(SignInActivity2.getCallingIntent(this).putExtra(EXTRA_EMAIL, requestParams.get("email")));
        finish();
    }

    @Override
    public void onFormPageSubmitFailed() {
        // The form and its input stay; only the overlay is hidden.
        progressBarOff();
    }
}
