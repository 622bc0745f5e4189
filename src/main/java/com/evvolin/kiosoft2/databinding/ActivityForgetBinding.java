/*
 * Connects the activity_forget layout to typed fields for a back image, a title text, a title bar
 * and a ProgressWebView. inflate builds the layout and passes its root to bind. bind finds each of
 * the four child views and returns a complete binding, or throws when one is missing.
 */
package com.evvolin.kiosoft2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.utils.ProgressWebView;

public final class ActivityForgetBinding implements ViewBinding {
@NonNull
public final RelativeLayout root;

@NonNull
public final ImageView btnBack;

@NonNull
public final TextView btnTitleForget;

@NonNull
public final RelativeLayout rlTitle;

@NonNull
public final ProgressWebView webView2;

public ActivityForgetBinding(@NonNull RelativeLayout root, @NonNull ImageView btnBack,
@NonNull TextView btnTitleForget, @NonNull RelativeLayout rlTitle,
        @NonNull ProgressWebView webView2) {
        this.root = root;
        this.btnBack = btnBack;
        this.btnTitleForget = btnTitleForget;
        this.rlTitle = rlTitle;
        this.webView2 = webView2;
        }

@Override
@NonNull
public RelativeLayout getRoot() {
        return root;
        }

        @NonNull
        public static ActivityForgetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
        }

        @NonNull
        public static ActivityForgetBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and adding afterwards keeps bind working on the layout root;
        // a null parent combined with attachToParent true fails at addView with
        // NullPointerException.
        View root = inflater.inflate(R.layout.activity_forget, parent, false);
        if (attachToParent) {
        parent.addView(root);
        }
        return bind(root);
        }

        @NonNull
        public static ActivityForgetBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
// The labeled block lets any failed lookup jump straight to the error code with id still naming
// that view, so a missing webView2 after the first three succeed produces a message naming
// webView2.
missingId:
        {
        id = R.id.btn_back;
        ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
        if (btnBack == null) {
        break missingId;
        }

        id = R.id.btn_title_forget;
        TextView btnTitleForget = ViewBindings.findChildViewById(rootView, id);
        if (btnTitleForget == null) {
        break missingId;
        }

        id = R.id.rl_title;
        RelativeLayout rlTitle = ViewBindings.findChildViewById(rootView, id);
        if (rlTitle == null) {
        break missingId;
        }

        id = R.id.webView2;
        ProgressWebView webView2 = ViewBindings.findChildViewById(rootView, id);
        if (webView2 == null) {
        break missingId;
        }

        // The root is cast to RelativeLayout, so the layout's top element has to be one or a
        // ClassCastException follows.
        return new ActivityForgetBinding((RelativeLayout) rootView, btnBack, btnTitleForget,
        rlTitle, webView2);
        }
        // getResourceName turns the numeric id into its package:type/entry name, so the message
        // identifies the view by name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        }
