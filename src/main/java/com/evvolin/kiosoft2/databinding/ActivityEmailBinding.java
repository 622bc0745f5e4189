/*
 * Binds the activity_email layout to typed fields: a back image, a submit button, email and mobile
 * inputs, a phone row, a sign-in progress overlay and a title. inflate creates the layout and
 * passes it to bind, and bind can also be called directly on an existing view. Only bind decides
 * whether a binding is produced, returning one with all seven views or throwing.
 */
package com.evvolin.kiosoft2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvolin.kiosoft2.R;

public final class ActivityEmailBinding implements ViewBinding {
@NonNull
public final RelativeLayout root;

@NonNull
public final ImageView btnBack;

@NonNull
public final Button btnSubmit;

@NonNull
public final EditText etEmail;

@NonNull
public final EditText etMobile;

@NonNull
public final LinearLayout llNewPhone;

@NonNull
public final RelativeLayout progressBarSignin;

@NonNull
public final TextView tvTitle;

/**
 * Stores the given views without checks; instances built through bind already have each one
 * resolved.
 */
public ActivityEmailBinding(@NonNull RelativeLayout root, @NonNull ImageView btnBack,
@NonNull Button btnSubmit, @NonNull EditText etEmail, @NonNull EditText etMobile,
        @NonNull LinearLayout llNewPhone, @NonNull RelativeLayout progressBarSignin,
        @NonNull TextView tvTitle) {
        this.root = root;
        this.btnBack = btnBack;
        this.btnSubmit = btnSubmit;
        this.etEmail = etEmail;
        this.etMobile = etMobile;
        this.llNewPhone = llNewPhone;
        this.progressBarSignin = progressBarSignin;
        this.tvTitle = tvTitle;
        }

@Override
@NonNull
public RelativeLayout getRoot() {
        return root;
        }

        @NonNull
        public static ActivityEmailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
        }

        @NonNull
        public static ActivityEmailBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is honoured by addView below rather than by the inflater, so the view
        // handed to bind is the layout root itself; a true flag with a null parent throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.activity_email, parent, false);
        if (attachToParent) {
        parent.addView(root);
        }
        return bind(root);
        }

        @NonNull
        public static ActivityEmailBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
// Lookups run in a fixed order, and each one overwrites id first. If et_mobile were absent while
// btn_back, btn_submit and et_email exist, the break would exit with id equal to R.id.et_mobile,
// and the last three views would never be searched.
missingId:
        {
        id = R.id.btn_back;
        ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
        if (btnBack == null) {
        break missingId;
        }

        id = R.id.btn_submit;
        Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
        if (btnSubmit == null) {
        break missingId;
        }

        id = R.id.et_email;
        EditText etEmail = ViewBindings.findChildViewById(rootView, id);
        if (etEmail == null) {
        break missingId;
        }

        id = R.id.et_mobile;
        EditText etMobile = ViewBindings.findChildViewById(rootView, id);
        if (etMobile == null) {
        break missingId;
        }

        id = R.id.ll_new_phone;
        LinearLayout llNewPhone = ViewBindings.findChildViewById(rootView, id);
        if (llNewPhone == null) {
        break missingId;
        }

        id = R.id.progress_bar_signin;
        RelativeLayout progressBarSignin = ViewBindings.findChildViewById(rootView, id);
        if (progressBarSignin == null) {
        break missingId;
        }

        id = R.id.tv_title;
        TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
        if (tvTitle == null) {
        break missingId;
        }

        // The cast requires the layout's root to be a RelativeLayout; any other root type throws
        // ClassCastException here.
        return new ActivityEmailBinding((RelativeLayout) rootView, btnBack, btnSubmit, etEmail,
        etMobile, llNewPhone, progressBarSignin, tvTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        }
