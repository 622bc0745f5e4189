/*
 * Collects email, password, country and phone for registration, checks them on the device, and
 * sends them to the server's user validation call, passing a success result to the host activity.
 * For portal versions at 2380 or above, a country list from bundled JSON fills the spinner, and
 * PhoneInputWatcher formats the phone as it is typed. Older portals get a single phone field and a
 * fixed code of 1. The submit handler, validateUser and validateCallback all use the same fields
 * (email, password, phone, countryCode, countryShortCode, requestParams), so each step must run in
 * that order. onAttach sets activity and listener before any click can happen, and onDetach clears
 * them so late responses do nothing.
 */
package com.evvolin.kiosoft2.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.RegistrationV2Activity;
import com.evvolin.kiosoft2.RoomStatus.Constant;
import com.evvolin.kiosoft2.config.AppConfig;
import com.evvolin.kiosoft2.dialog.AlertDialog;
import com.evvolin.kiosoft2.models.ValidateUserResponse;
import com.evvolin.kiosoft2.models.country_info_model;
import com.evvolin.kiosoft2.modules.WbApiModule;
import com.evvolin.kiosoft2.utils.AppDict;
import com.evvolin.kiosoft2.utils.CommonDialog;
import com.evvolin.kiosoft2.utils.StrUtils;
import com.evvolin.kiosoft2.utils.Utils;
import com.evvolin.kiosoft2.utils.Validation;
import com.evvolin.kiosoft2.utils.customview.FormatXEditText;
import com.evvolin.kiosoft2.utils.customview.PhoneEditextView;
import com.evvolin.kiosoft2.widget.WebViewWithProgress;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationFormFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings; onCreate reads them back into
     * argument1 and argument2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public String argument1;
    public String argument2;
    public RegistrationV2Activity activity;
    public OnFormFragmentListener listener;
    public Boolean enabled = true;
    public String savedPhone;
    public String phone;
    public String email;
    public String password;
    public String confirmPassword;
    public List<country_info_model> countries;
    /**
     * Numeric dialing code of the selected country, parsed from the JSON entry; submit sets it to
     * 1 on old portals. The phone watcher formats only while it equals 1, and submit applies the
     * ten-digit rule when it is 1 or 63.
     */
    public int countryCode;
    public String countryShortCode;
    /**
     * Exactly the map last passed to the validation request, kept so a successful response can
     * hand the same values to the host.
     */
    public HashMap<String, String> requestParams;

    @BindView(R.id.reg_email) public EditText mEmail;
    @BindView(R.id.reg_email_confirm) public EditText mEmailConf;
    @BindView(R.id.reg_pwrd) public EditText mPassword;
    @BindView(R.id.reg_pwrd_confirm) public EditText mPasswordConf;
    @BindView(R.id.reg_phone) public PhoneEditextView mPhone;
    @BindView(R.id.reg_phone2) public FormatXEditText mPhoneFormat;
    @BindView(R.id.text_countryCode) public TextView text_countryCode;
    @BindView(R.id.sp_area) public Spinner spArea;
    @BindView(R.id.tv_submit) public TextView tv_submit;
    @BindView(R.id.ll_new_phone) public LinearLayout ll_new_phone;
    @BindView(R.id.rl_phone) public LinearLayout line_phone; // phone input used with older laundry portal versions
    @BindView(R.id.tv_note2) public TextView tv_note2;
    @BindView(R.id.cb_note2) public CheckBox cb_note2;

    // Hercules builds show this text in place of the country spinner until a selection is made
    public TextView defaultShowText;
    /**
     * Set to false by the spinner's first selection callback; that first callback leaves the
     * placeholder and spinner visibility as they are, so only later selections swap them.
     */
    public boolean initialSelection = true;

    /**
     * Puts both strings in the arguments bundle, which the framework keeps across fragment
     * recreation; onCreate reads them back.
     */
    public static RegistrationFormFragment newInstance(String param1, String param2) {
        RegistrationFormFragment fragment = new RegistrationFormFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFormFragmentListener and also be a RegistrationV2Activity,
        // because the cast to the activity throws ClassCastException for any other listener host.
        if (context instanceof OnFormFragmentListener) {
            activity = (RegistrationV2Activity) context;
            listener = (OnFormFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFormFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
        // Reset to empty so onViewStateRestored restores nothing until onPause has captured a
        // number.
        savedPhone = "";
        Log.e("robin", "Form onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_registration_form, container, false);
        // Fills every @BindView field from root; all of them are null before this call, so no view
        // code below may move above it.
        ButterKnife.bind(this, root);

        tv_submit.setOnClickListener(submitClickListener);

        // Registers the view so accessibility services can reach and activate the clickable spans
        // set below.
        ViewCompat.enableAccessibleClickableSpanSupport(tv_note2);
        SpannableString mSpannable = new SpannableString(getResources().getString(R.string.reg_send_note2));
        Log.e("setting_note2:", AppConfig.CURRENT_LANGUAGE + ", " + getResources().getString(R.string.reg_send_note2));
        // The offsets are character positions inside the reg_send_note2 text for each language and
        // must change whenever that string changes; an end past the text length makes setSpan
        // throw. French and Spanish use their own offsets only on API level N or later; below
        // that, and for any other language, the English offsets are used.
        if (AppConfig.CURRENT_LANGUAGE.equals("fr") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            mSpannable.setSpan(new TermsLinkSpan(termsClickListener), 39, 63, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new PrivacyLinkSpan(privacyClickListener), 70, 98, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if(AppConfig.CURRENT_LANGUAGE.equals("en") ){
            mSpannable.setSpan(new TermsLinkSpan(termsClickListener), 35, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new PrivacyLinkSpan(privacyClickListener), 60,74, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if(AppConfig.CURRENT_LANGUAGE.equals("es") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            mSpannable.setSpan(new TermsLinkSpan(termsClickListener), 35, 58, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new PrivacyLinkSpan(privacyClickListener), 64,86, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            mSpannable.setSpan(new TermsLinkSpan(termsClickListener), 35, 55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(new PrivacyLinkSpan(privacyClickListener), 60,74, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_note2.setText(mSpannable);
        // Without LinkMovementMethod the spans are drawn but taps never reach their onClick.
        tv_note2.setMovementMethod(LinkMovementMethod.getInstance());

        // The 14-character cap fits the formatted form for code 1: '(' + 3 digits + ') ' + 3
        // digits + '-' + 4 digits = 1+3+2+3+1+4 = 14, as in (555) 123-4567. For other codes it
        // allows 14 raw characters.
        mPhone.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(14),
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        // Returning empty text drops the insertion and null keeps it. Only a
                        // one-character insertion that is not a digit is rejected, so typing 'a'
                        // is dropped while pasting 'ab' passes; the watcher's own setText calls
                        // insert several characters at once and are never blocked.
                        if (shouldBlockInput(source.toString()))
                            return "";
                        else
                            return null;
                    }
                }
        });
        // Reformats while typing and keeps the phone field equal to the stripped digits.
        mPhone.addTextChangedListener(new PhoneInputWatcher());

        // The placeholder is looked up only when AppDict.isHercules() is true; otherwise
        // defaultShowText stays null and the later placeholder block is skipped.
        if (AppDict.isHercules() && getActivity() != null) {
            defaultShowText = root.findViewById(R.id.tv_default_show);
        }

        // Below version 2380 (as Utils.getNumberFromString derives it from the version string) no
        // country list is loaded, so countries stays null and only the older phone row is shown.
        if(2380 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
            ll_new_phone.setVisibility(View.GONE);
            line_phone.setVisibility(View.VISIBLE);
        }else {
            // Spinner position i maps to countries.get(i), which both the selection listener and
            // submit rely on, so the name list must keep the JSON order.
            String jsonFileString = Utils.getJson("country.json");
            Type listType = new TypeToken<List<country_info_model>>() {
            }.getType();
            countries = new Gson().fromJson(jsonFileString, listType);

            List<String> countryName = new ArrayList<>();
            for (int i = 0; i < countries.size(); i++) {
                countryName.add(countries.get(i).getName());
            }

            ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, countryName);
            countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spArea.setAdapter(countryAdapter);
            spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (AppDict.isHercules()) {
                        if (!initialSelection) {
                            if (defaultShowText != null) {
                                defaultShowText.setVisibility(View.GONE);
                            }
                            spArea.setVisibility(View.VISIBLE);
                        }
                    }
                    initialSelection = false;
                    // getCode must hold a decimal number or parseInt throws NumberFormatException.
                    // countryCode is set before the phone field is cleared, so the watcher run by
                    // setText("") already sees the new code and resets phone to empty.
                    countryCode = Integer.parseInt(countries.get(position).getCode());
                    countryShortCode = countries.get(position).getShort_code();
                    text_countryCode.setText("+" + countryCode);
                    mPhone.setText("");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            if (AppDict.isPILIP()) {
                // Preselects index 160 of the country list when AppDict.isPILIP() is true; the
                // selection listener then sets the code and clears the phone field.
                spArea.setSelection(160);
            }
            ll_new_phone.setVisibility(View.VISIBLE);
            line_phone.setVisibility(View.GONE);
        }

        // The spinner is made INVISIBLE, keeping its layout space while the placeholder is shown;
        // tapping the placeholder opens it through performClick, and a later selection hides the
        // placeholder and shows the spinner.
        if (AppDict.isHercules() && getActivity() != null && defaultShowText != null) {
            spArea.setVisibility(View.INVISIBLE);
            defaultShowText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores a tap that arrives after the activity is gone or finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                spArea.performClick();
                            }
                        });
                    }
                }
            });
            Log.e("robin", "2-setVisibility(Visible)");
            defaultShowText.setVisibility(View.VISIBLE);
        }

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so late network callbacks find activity null and neither show dialogs nor reach
        // the listener.
        listener = null;
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("robin", "Form onPause");
        // Only the older mPhoneFormat field is captured here, not mPhone.
        savedPhone = mPhoneFormat.getInputContent();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.e("robin", "Form onViewStateRestored");
        // Only a non-empty saved number is written back; the empty string set in onCreate means
        // there is nothing to restore.
        if (!"".equals(savedPhone))
            mPhoneFormat.updateContent(savedPhone);
    }

    private boolean shouldBlockInput(String content) {
        return isSingleNonDigit(content);
    }

    /**
     * True only for a string of exactly one character other than '0' to '9'; null, empty and
     * longer strings give false and are never blocked.
     */
    public final boolean isSingleNonDigit(String mString) {
        return mString != null && mString.length()==1 &&
                !"0".equals(mString) && !"1".equals(mString) && !"2".equals(mString) &&
                !"3".equals(mString) && !"4".equals(mString) && !"5".equals(mString) &&
                !"6".equals(mString) && !"7".equals(mString) && !"8".equals(mString) &&
                !"9".equals(mString);
    }

    /**
     * Hands the host the code-number string and the map sent by validateUser; does nothing after
     * onDetach.
     */
    public void onSubmitSuccess(String userNum) {
        if (listener != null)
            listener.onFormPageSubmitSuccess(userNum, requestParams);
    }

    public void onSubmitFailed() {
        if (listener != null)
            listener.onFormPageSubmitFailed();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows one dialog; only when
     * all pass does it show the progress bar and send the request.
     */
    public View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Needs an attached activity; hides the keyboard before any dialog or progress bar
            // appears.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(activity.getCurrentFocus()!=null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            email = mEmail.getText().toString();
            String confEmail = mEmailConf.getText().toString();
            password = mPassword.getText().toString();
            confirmPassword = mPasswordConf.getText().toString();

            // Same version test as onCreateView, so the fields read here are the ones made visible
            // there.
            if (2380 > Utils.getNumberFromString(AppConfig.LAUNDRY_PORTAL_VERSION)) {
                countryCode = 1;
                phone = mPhoneFormat.getInputContent().isEmpty() ? "" : mPhoneFormat.getInputContent();
            } else {
                // Reads the spinner's current position instead of trusting the listener's values.
                // Example: with code 1, typed text '(555) 123-4567' becomes phone '5551234567'.
                countryCode = Integer.parseInt(countries.get(spArea.getSelectedItemPosition()).getCode());
                countryShortCode = countries.get(spArea.getSelectedItemPosition()).getShort_code();
                phone = mPhone.getText().toString().isEmpty() ? "" : getPhoneNum(mPhone);
                // For code 63 the digits pass through StrUtils.getPhoneNumPH before the length
                // check below.
                if (countryCode == 63) {
                    phone = StrUtils.getPhoneNumPH(phone);
                }
                Log.e("robin", "countryCode: " + countryCode);
            }

            if (!Validation.isValidEmail(email)) {
                CommonDialog.openSingleDialog(activity, getString(R.string.regist_unsuccess), getString(R.string.email_not_valid));
            } else if (!email.equals(confEmail)) {
                CommonDialog.openSingleDialog(activity, getString(R.string.regist_unsuccess), getString(R.string.email_not_match));
            } else if (!password.equals(confirmPassword)) {
                CommonDialog.openSingleDialog(activity, getString(R.string.regist_unsuccess), getString(R.string.password_not_match));
            } else if ((password.length() < 6 || password.length() > 16) || (confirmPassword.length() < 6 || confirmPassword.length() > 16)) {
                CommonDialog.openSingleDialog(activity, getString(R.string.password_between_6_16), getString(R.string.re_enter_password));
            } else if ((countryCode == 1 || countryCode == 63)  && !(phone.length() >= 10) && phone.length() > 0) {
                CommonDialog.openSingleDialog(activity, getString(R.string.regist_unsuccess), getString(R.string.number_10_digits));
            } else if (!cb_note2.isChecked()) {
                CommonDialog.openSingleDialog(activity, "", getString(R.string.agree_terms));
            } else if (TextUtils.isEmpty(phone)) {
                CommonDialog.openSingleDialog(activity, getString(R.string.regist_unsuccess), getString(R.string.enter_mobile_number));
            }else{
                if(activity!=null) {
                    activity.progressBarOn();
                }
                // The progress bar stays on until validateCallback turns it off on either response
                // or failure.
                validateUser();
            }
        }
    };

    /**
     * Builds the request from fields the submit handler has just filled, so it must run after
     * those assignments.
     */
    public final void validateUser() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("password", password);
        map.put("confirm_password", confirmPassword);
        map.put("sitecode", AppConfig.SITE_CODE);
        map.put("location_code", AppConfig.LOCATION_CODE);
        map.put("phone", phone);
        map.put("country_code", "" + countryCode);
        map.put("country", countryShortCode);
        // Only en, fr and es add a language entry; any other language sends the request without
        // that key.
        switch (AppConfig.CURRENT_LANGUAGE) {
            case "en":
                map.put("language", "1"); break;
            case "fr":
                map.put("language", "2"); break;
            case "es":
                map.put("language", "5"); break;
        }

        // Stored before the call so onSubmitSuccess forwards exactly the values sent.
        requestParams = map;
        WbApiModule.validateUser(validateCallback, map);
    }

    public Callback<ValidateUserResponse> validateCallback = new Callback<ValidateUserResponse>() {
        @Override
        public void onResponse(Call<ValidateUserResponse> call, Response<ValidateUserResponse> response) {
            if(activity!=null) {
                activity.progressBarOff();
            }
            int code = response.code();
            String errMsg = Utils.getErrorFromResponse(response);
            // Only HTTP 200 counts as success. Other codes show a dialog only when an error
            // message can be pulled from the response and the form is still shown, otherwise
            // nothing is shown.
            if (code == 200) {
                // userNum joins code and digits: code 1 and phone 5551234567 give '1-5551234567'.
                onSubmitSuccess(countryCode + "-" + phone);
            } else if (!TextUtils.isEmpty(errMsg) && activity != null) {
                String title = "";
                CommonDialog.openSingleDialog(activity, title, errMsg);
            }
        }

        @Override
        public void onFailure(Call<ValidateUserResponse> call, Throwable t) {
            if(activity!=null) {
                activity.progressBarOff();
            }
            if (activity == null) return; // the user left: no screen to tell
            // getString needs an attached fragment, which the activity check above stands for
            // here.
            String title = getString(R.string.err_title_server_new);
            String msg = getString(R.string.err_msg_try_again_new);
            CommonDialog.openSingleDialog(activity, title, msg);
            t.printStackTrace();
        }
    };

    /**
     * Formats numbers only while countryCode is 1; other codes keep the text as typed. count is
     * the number of characters just inserted, 1 for a typed digit and 0 for a deletion. Each
     * setText re-enters onTextChanged with count equal to the whole new length, which matches
     * neither branch, so a rewrite does not trigger another.
     */
    public class PhoneInputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (countryCode == 1) {
                int sLen = s.toString().length();
                // Deletion: '(123)' (5 characters) becomes '123' without brackets, and '(123)
                // 456-' (10 characters) loses its trailing dash, leaving '(123) 456'.
                if (count == 0) {
                    if (sLen == 5) {
                        mPhone.setText(s.subSequence(1, 4));
                    }
                    if (sLen == 10) {
                        mPhone.setText(s.subSequence(0, 9));
                    }
                }
                // Typed digit: a fourth digit turns '1234' into '(123) 4', and the tenth character
                // turns '(123) 4567' into '(123) 456-7'. Later digits simply append until the
                // 14-character limit at '(123) 456-7890'.
                if (count == 1) {
                    if (sLen == 4) {
                        String numStr1 = s.subSequence(0, 3).toString();
                        String numStr2 = s.subSequence(3, sLen).toString();
                        mPhone.setText("(" + numStr1 + ") " + numStr2);
                        mPhone.setSelection(mPhone.getText().length()); // setText put the cursor at the start
                    }
                    if (sLen == 10) {
                        String numStr1 = s.subSequence(0, 9).toString();
                        String numStr2 = s.subSequence(9, sLen).toString();
                        mPhone.setText(numStr1 + "-" + numStr2);
                        mPhone.setSelection(mPhone.getText().length());
                    }
                }
            }
            // Runs on every change, the rewrites above included, so phone holds the stripped form
            // of the current text.
            phone = getPhoneNum(mPhone);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Trims, then removes dashes, brackets and spaces; blank text gives an empty string.
     */
    public String getPhoneNum(EditText editText){
        String number = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(number))
            return number.replace("-", "").replace("(","").replace(")","").replace(" ", "");
        else
            return "";
    }

    /**
     * Shows the terms in a full-width dialog that cannot be cancelled, so only its OK button
     * closes it; with no connection an error dialog is shown instead.
     */
    public View.OnClickListener termsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(isNetworkAvailable()){
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()) .setCancelable(false).setContentView(R.layout.dialog_alert_pp_tc).fullWidth().create();
                LinearLayout accept_btn = (LinearLayout) dialog.getView(R.id.ll_accept_btn);
                accept_btn.setBackgroundColor(getResources().getColor(R.color.color_button_back));
                TextView dis_agree = (TextView) dialog.getView(R.id.tv_disagree);
                dis_agree.setVisibility(View.GONE);
                TextView agree = (TextView) dialog.getView(R.id.tv_agree);
                agree.setText(getResources().getString(R.string.dialog_ok));
                agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                // languageCode stays empty for any language other than en, fr or es, so the server
                // URL then gets an empty language suffix.
                String languageCode = "";
                if (AppConfig.CURRENT_LANGUAGE.equals("en")){
                    languageCode = "english";
                }
                if (AppConfig.CURRENT_LANGUAGE.equals("fr")){
                    languageCode = "french";
                }
                if (AppConfig.CURRENT_LANGUAGE.equals("es")){
                    languageCode = "spanish";
                }

                Log.e("tag","Url" + AppConfig.WASHBOARD_URL + "/privacy_terms_web/terms_and_conditions?language=");

                WebViewWithProgress webView = (WebViewWithProgress) dialog.getView(R.id.mv);
                // Coinamatic builds and portals that meet Constant.pp_tc_WBVersion load the server
                // page for the current language. Otherwise a bundled asset is loaded: French, or
                // English for any other language (Spanish has no bundled page).
                if (AppDict.isCoinamatic() || Utils.getSuitableversion(Constant.pp_tc_WBVersion, AppConfig.LAUNDRY_PORTAL_VERSION)){
                    webView.loadUrl(AppConfig.WASHBOARD_URL + Constant.TC_URL + languageCode);
                } else{
                    if (AppDict.isCpmobile()){
                        if (!AppConfig.CURRENT_LANGUAGE.equals("fr")){
                            webView.loadUrl("file:///android_asset/cleanpay_terms_and_conditions_english.html");
                        }else if (AppConfig.CURRENT_LANGUAGE.equals("fr")){
                            webView.loadUrl("file:///android_asset/cleanpay_terms_and_conditions_french.html");
                        }
                    }else{
                        if (!AppConfig.CURRENT_LANGUAGE.equals("fr")){
                            webView.loadUrl("file:///android_asset/other_terms_and_conditions_english.html");
                        }else if (AppConfig.CURRENT_LANGUAGE.equals("fr")){
                            webView.loadUrl("file:///android_asset/other_terms_and_conditions_french.html");
                        }
                        // For the bundled pages chosen when AppDict.isCpmobile() is false, the
                        // page must define a JavaScript function callJS, which is called with the
                        // app name once loading finishes.
                        String appName = getResources().getString(R.string.app_name);
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                webView.loadUrl("javascript:callJS('" + appName + "')");
                            }

                        });
                    }
                }
                dialog.show();
            }else{
                CommonDialog.openSingleDialog(getActivity(), getActivity().getResources().getString(R.string.err_refill_title), getActivity().getResources().getString(R.string.err_refill_msg));
            }
        }
    };

    /**
     * Same flow as the terms dialog, using the privacy URL and privacy pages.
     */
    public View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(isNetworkAvailable()){
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()) .setCancelable(false).setContentView(R.layout.dialog_alert_pp_tc).fullWidth().create();
                LinearLayout accept_btn = (LinearLayout) dialog.getView(R.id.ll_accept_btn);
                accept_btn.setBackgroundColor(getResources().getColor(R.color.color_button_back));
                TextView dis_agree = (TextView) dialog.getView(R.id.tv_disagree);
                dis_agree.setVisibility(View.GONE);
                TextView agree = (TextView) dialog.getView(R.id.tv_agree);
                agree.setText(getResources().getString(R.string.dialog_ok));
                agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                String languageCode = "";
                if (AppConfig.CURRENT_LANGUAGE.equals("en")){
                    languageCode = "english";
                }
                if (AppConfig.CURRENT_LANGUAGE.equals("fr")){
                    languageCode = "french";
                }
                if (AppConfig.CURRENT_LANGUAGE.equals("es")){
                    languageCode = "spanish";
                }

                Log.e("tag","baseURL" + AppConfig.WASHBOARD_URL + Constant.PP_URL + languageCode);

                WebViewWithProgress webView = (WebViewWithProgress) dialog.getView(R.id.mv);
                // Same server-or-asset choice as in the terms dialog, applied to the privacy
                // pages.
                if (AppDict.isCoinamatic() || Utils.getSuitableversion(Constant.pp_tc_WBVersion, AppConfig.LAUNDRY_PORTAL_VERSION)){
                    webView.loadUrl(AppConfig.WASHBOARD_URL + Constant.PP_URL + languageCode);
                } else{
                    if (AppDict.isCpmobile()){
                        if (!AppConfig.CURRENT_LANGUAGE.equals("fr")){
                            webView.loadUrl("file:///android_asset/cleanpay_privacy_policy_english.html");
                        }else if (AppConfig.CURRENT_LANGUAGE.equals("fr")){
                            webView.loadUrl("file:///android_asset/cleanpay_privacy_policy_french.html");
                        }
                    }else{
                        if (!AppConfig.CURRENT_LANGUAGE.equals("fr")){
                            webView.loadUrl("file:///android_asset/other_privacy_policy_english.html");
                        }else if (AppConfig.CURRENT_LANGUAGE.equals("fr")){
                            webView.loadUrl("file:///android_asset/other_privacy_policy_french.html");
                        }
                        String appName = getResources().getString(R.string.app_name);
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                webView.loadUrl("javascript:callJS('" + appName + "')");
                            }

                        });
                    }
                }
                dialog.show();
            }else{
                CommonDialog.openSingleDialog(getActivity(), getActivity().getResources().getString(R.string.err_refill_title), getActivity().getResources().getString(R.string.err_refill_msg));
            }
        }
    };


    /**
     * A null from getActiveNetworkInfo means no active network and counts as offline. Needs an
     * attached activity.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Draws its range as an underlined link in color_textline_click and forwards taps to the
     * privacy listener.
     */
    public class PrivacyLinkSpan extends ClickableSpan {

        public final View.OnClickListener listener;

        public PrivacyLinkSpan(View.OnClickListener onClickListener) {
            listener = onClickListener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.color_textline_click));
            ds.setUnderlineText(true);
        }

    }

    /**
     * Draws its range as an underlined link in color_textline_click and forwards taps to the terms
     * listener.
     */
    public class TermsLinkSpan extends ClickableSpan {

        public final View.OnClickListener listener;

        public TermsLinkSpan(View.OnClickListener onClickListener) {
            listener = onClickListener;
        }

        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.color_textline_click));
            ds.setUnderlineText(true);
        }

    }

    /**
     * Host contract: success receives the code-number string and the request map, and
     * onSubmitFailed forwards to onFormPageSubmitFailed.
     */
    public interface OnFormFragmentListener {

        void onFormPageSubmitSuccess(String userNum, HashMap<String, String> requestParams);

        void onFormPageSubmitFailed();

    }

}
