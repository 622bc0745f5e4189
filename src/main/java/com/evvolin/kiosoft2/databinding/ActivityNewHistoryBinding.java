/*
 * Maps the activity_new_history layout onto typed fields for a not-found text, a progress overlay,
 * a RecyclerView and a SmartRefreshLayout, plus the RelativeLayout root. inflate produces the
 * layout and delegates to bind. bind looks up the four children in order and either builds the
 * binding with all of them or throws an exception naming the first one it could not find.
 */
package com.evvolin.kiosoft2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.evvolin.kiosoft2.R;

public final class ActivityNewHistoryBinding implements ViewBinding {
@NonNull
public final RelativeLayout root;

@NonNull
public final TextView historyNotFound;

@NonNull
public final RelativeLayout progressBar;

@NonNull
public final RecyclerView recycleViewHis;

@NonNull
public final SmartRefreshLayout swipeRefreshLayout;

public ActivityNewHistoryBinding(@NonNull RelativeLayout root,
@NonNull TextView historyNotFound, @NonNull RelativeLayout progressBar,
        @NonNull RecyclerView recycleViewHis, @NonNull SmartRefreshLayout swipeRefreshLayout) {
        this.root = root;
        this.historyNotFound = historyNotFound;
        this.progressBar = progressBar;
        this.recycleViewHis = recycleViewHis;
        this.swipeRefreshLayout = swipeRefreshLayout;
        }

@Override
@NonNull
public RelativeLayout getRoot() {
        return root;
        }

        @NonNull
        public static ActivityNewHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
        }

        @NonNull
        public static ActivityNewHistoryBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; when attachToParent is true, the view is added to parent
        // just below, which requires parent to be non-null.
        View root = inflater.inflate(R.layout.activity_new_history, parent, false);
        if (attachToParent) {
        parent.addView(root);
        }
        return bind(root);
        }

        @NonNull
        public static ActivityNewHistoryBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
// Each step records the id before searching, so breaking out leaves the missing view's id behind.
// If progress_bar is absent, the recycleView_his and swipeRefreshLayout lookups never run, and the
// message names progress_bar.
missingId:
        {
        id = R.id.history_not_found;
        TextView historyNotFound = ViewBindings.findChildViewById(rootView, id);
        if (historyNotFound == null) {
        break missingId;
        }

        id = R.id.progress_bar;
        RelativeLayout progressBar = ViewBindings.findChildViewById(rootView, id);
        if (progressBar == null) {
        break missingId;
        }

        id = R.id.recycleView_his;
        RecyclerView recycleViewHis = ViewBindings.findChildViewById(rootView, id);
        if (recycleViewHis == null) {
        break missingId;
        }

        id = R.id.swipeRefreshLayout;
        SmartRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
        if (swipeRefreshLayout == null) {
        break missingId;
        }

        return new ActivityNewHistoryBinding((RelativeLayout) rootView, historyNotFound,
        progressBar, recycleViewHis, swipeRefreshLayout);
        }
        // The resource name, not the raw integer, goes into the NullPointerException message, so
        // the missing view can be found in the layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        }
