/*
 * Drives the registration form inside RegistrationV2Activity under Robolectric against a
 * BackendStandIn server. Field checks on the device must show a dialog and send nothing. A form
 * that passes them is checked by the server, then the activity finishes and starts
 * SignInActivity2. A failed check that arrives after the activity is destroyed must not touch the
 * form, the phone field formats a US number as it is typed, and the terms and privacy links open
 * portal or bundled pages. Tests share the static AppConfig fields and the latestDialog and
 * waitFor helpers of MainActivityTest.
 */
package com.evvolin.kiosoft2;

import static com.evvolin.kiosoft2.MainActivityTest.latestDialog;
import static com.evvolin.kiosoft2.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.evvolin.kiosoft2.RoomStatus.Constant;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.fragment.RegistrationFormFragment;
import com.evvolin.kiosoft2.modules.WbApiModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import okhttp3.OkHttpClient;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class RegistrationFormFragmentTest {
    BackendStandIn server;
    ActivityController<RegistrationV2Activity> controller;
    RegistrationV2Activity activity;
    RegistrationFormFragment form;

    @Before
    public void open() throws Exception {
        server = new BackendStandIn(AppConfig.APP_AES_KEY).start();
        server.addAccount("4567", "tok", "taken@b.c");
        // AppConfig is written before the activity is built, so the activity and every request it
        // makes use these values.
        AppConfig.WASHBOARD_URL = server.url();
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.4.2.0";
        AppConfig.CURRENT_LANGUAGE = "en";
        AppConfig.SITE_CODE = "site-1";
        AppConfig.LOCATION_CODE = "uln-1";
        controller = Robolectric.buildActivity(RegistrationV2Activity.class);
        activity = controller.setup().get();
        // Runs work posted to the main looper during setup before the fragment is looked up in
        // registration_container.
        shadowOf(Looper.getMainLooper()).idle();
        form = (RegistrationFormFragment) activity.getSupportFragmentManager().findFragmentById(R.id.registration_container);
    }

    @After
    public void stop() throws Exception {
        // Runs after every test, including the one that has already shut the server down itself.
        server.server.shutdown();
    }

    /** Fills the form (United States, code 1), submits it, and gives the message of the dialog it shows. */
    private String submit(String email, String confirmEmail, String password, String confirmPassword, String phone, boolean agreed) {
        form.mEmail.setText(email);
        form.mEmailConf.setText(confirmEmail);
        form.mPassword.setText(password);
        form.mPasswordConf.setText(confirmPassword);
        form.mPhone.setText(phone);
        form.cb_note2.setChecked(agreed);
        form.tv_submit.performClick();
        // Runs the click's main-thread work. Only dialogs raised without a server reply can be
        // showing by the time it returns.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = latestDialog(activity);
        // Returns null when no dialog exists or the latest one is not showing, so a missing
        // message fails the assertEquals instead of throwing.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void eachWrongFieldGetsItsMessageAndNothingIsSent() {
        // Each call changes one field of an otherwise valid set (email, confirm, password,
        // confirm, 10-digit phone, terms ticked) and expects that field's message.
        assertEquals(activity.getString(R.string.email_not_valid), submit("new@b", "new@b", "secret1", "secret1", "5551234567", true));
        assertEquals(activity.getString(R.string.email_not_match), submit("new@b.c", "new@b.co", "secret1", "secret1", "5551234567", true));
        assertEquals(activity.getString(R.string.password_not_match), submit("new@b.c", "new@b.c", "secret1", "secret2", "5551234567", true));
        // "short" has 5 characters and is rejected while "secret1" with 7 passes. Together with
        // the 17-character case on the next line this brackets the accepted password length.
        assertEquals(activity.getString(R.string.re_enter_password), submit("new@b.c", "new@b.c", "short", "short", "5551234567", true));
        assertEquals(activity.getString(R.string.re_enter_password), submit("new@b.c", "new@b.c", "seventeen-chars-x", "seventeen-chars-x", "5551234567", true));
        // Six digits get the ten-digit message, but an empty phone below gets a message of its
        // own.
        assertEquals(activity.getString(R.string.number_10_digits), submit("new@b.c", "new@b.c", "secret1", "secret1", "555123", true));
        assertEquals(activity.getString(R.string.agree_terms), submit("new@b.c", "new@b.c", "secret1", "secret1", "5551234567", false));
        assertEquals(activity.getString(R.string.enter_mobile_number), submit("new@b.c", "new@b.c", "secret1", "secret1", "", true));
        // Zero requests proves that every one of these rejections happened before anything reached
        // the network.
        assertEquals(0, server.server.getRequestCount());
    }

    @Test
    public void goodFormIsValidatedByTheServerAndGoesOnToSignIn() throws Exception {
        // The first submit uses the taken address. The server answers on another thread, so the
        // reply is polled for instead of read straight after the click. The bracketed phone "(555)
        // 123-4567" counts as valid.
        assertEquals("This email is already registered.", waitForDialog(() -> submit("taken@b.c", "taken@b.c", "secret1", "secret1", "(555) 123-4567", true)));
        assertFalse(activity.isFinishing());

        // Only the two email fields change; password, phone and the ticked box keep their values
        // from the refused submit.
        form.mEmail.setText("new@b.c");
        form.mEmailConf.setText("new@b.c");
        form.tv_submit.performClick();
        waitFor(() -> activity.isFinishing());
        // userNum joins the US country code 1 and the bare digits with a dash.
        assertEquals("1-5551234567", activity.userNum);
        // Two requests: the refused email check and the accepted one.
        assertEquals(2, server.server.getRequestCount());
        assertEquals("5551234567", activity.requestParams.get("phone"));
        assertEquals("US", activity.requestParams.get("country"));
        // The language parameter is "1" while CURRENT_LANGUAGE is "en".
        assertEquals("1", activity.requestParams.get("language"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("new@b.c", next.getStringExtra(RegistrationV2Activity.EXTRA_EMAIL));
    }

    @Test
    public void aFailedCheckAfterTheUserLeftTheFormIsDropped() throws Exception {
        server.server.shutdown(); // the check will fail
        form.mEmail.setText("new@b.c");
        form.mEmailConf.setText("new@b.c");
        form.mPassword.setText("secret1");
        form.mPasswordConf.setText("secret1");
        form.mPhone.setText("5551234567");
        form.cb_note2.setChecked(true);
        form.tv_submit.performClick();
        // The activity is destroyed while the request is still in flight.
        controller.pause().stop().destroy(); // left before the answer
        // Polls the dispatcher of the OkHttpClient behind washboardRetrofit until no call runs, so
        // the failure callback has been handed to the main looper.
        waitFor(() -> ((OkHttpClient) WbApiModule.washboardRetrofit.callFactory()).dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle(); // the failure reaches the form
        // After the idle has delivered the failure, the form must no longer be attached.
        assertFalse(form.isAdded());
    }

    @Test
    public void aUsNumberTypedDigitByDigitGetsItsBracketsAndDash() {
        for (char digit : "5551234567".toCharArray()) {
            // Inserting one character at the cursor acts like a key press, so the phone formatter
            // runs after each digit.
            form.mPhone.getText().insert(form.mPhone.getSelectionEnd(), String.valueOf(digit)); // a key press
        }
        assertEquals("(555) 123-4567", form.mPhone.getText().toString());
        // The visible text gains brackets, a space and a dash, while form.phone keeps only the ten
        // digits.
        assertEquals("5551234567", form.phone);
    }

    @Test
    public void termsAndPrivacyLinksOpenThePortalsPages() {
        Spanned note = (Spanned) form.tv_note2.getText();
        ClickableSpan[] links = note.getSpans(0, note.length(), ClickableSpan.class);
        // The first clickable span covers "Terms and Conditions" and the second "Privacy Policy";
        // the loops below depend on that order.
        assertEquals("Terms and Conditions", note.subSequence(note.getSpanStart(links[0]), note.getSpanEnd(links[0])).toString());
        assertEquals("Privacy Policy", note.subSequence(note.getSpanStart(links[1]), note.getSpanEnd(links[1])).toString());
        String[] pages = {Constant.TC_URL, Constant.PP_URL};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(form.tv_note2);
            WebView page = latestDialog(activity).findViewById(R.id.mv);
            assertEquals(server.url() + pages[i] + "english", shadowOf(page).getLastLoadedUrl());
        }
        AppConfig.LAUNDRY_PORTAL_VERSION = "2.3.7.9"; // bundled pages; none in Spanish: the English ones
        AppConfig.CURRENT_LANGUAGE = "es";
        String[] bundled = {"cleanpay_terms_and_conditions_english", "cleanpay_privacy_policy_english"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(form.tv_note2);
            WebView page = latestDialog(activity).findViewById(R.id.mv);
            assertEquals("file:///android_asset/" + bundled[i] + ".html", shadowOf(page).getLastLoadedUrl());
        }
    }

    /**
     * Runs the action and ignores its result, which may be null because the server reply has not
     * arrived yet. Then it polls until a dialog shows and returns that dialog's message.
     */
    private String waitForDialog(java.util.function.Supplier<String> action) throws InterruptedException {
        action.get();
        waitFor(() -> latestDialog(activity) != null && latestDialog(activity).isShowing());
        return ((TextView) latestDialog(activity).findViewById(android.R.id.message)).getText().toString();
    }
}
