/*
 * Ties the activity_consumer_history layout to typed references for its root, an expandable list,
 * a not-found text, a progress overlay and a SmartRefreshLayout. Callers get an instance either
 * from inflate, which builds the layout and hands it to bind, or from bind on a view they already
 * hold. bind resolves every required child and throws if any is absent, so a returned binding
 * always has all five fields filled.
 */
package com.evvolin.kiosoft2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.evvolin.kiosoft2.R;

public final class ActivityConsumerHistoryBinding implements ViewBinding {
@NonNull
public final RelativeLayout root;

@NonNull
public final ExpandableListView elUsage;

@NonNull
public final TextView historyNotFound;

@NonNull
public final RelativeLayout progressBar;

@NonNull
public final SmartRefreshLayout swipeRefreshLayout;

public ActivityConsumerHistoryBinding(@NonNull RelativeLayout root,
@NonNull ExpandableListView elUsage, @NonNull TextView historyNotFound,
        @NonNull RelativeLayout progressBar, @NonNull SmartRefreshLayout swipeRefreshLayout) {
        this.root = root;
        this.elUsage = elUsage;
        this.historyNotFound = historyNotFound;
        this.progressBar = progressBar;
        this.swipeRefreshLayout = swipeRefreshLayout;
        }

@Override
@NonNull
public RelativeLayout getRoot() {
        return root;
        }

        @NonNull
        public static ActivityConsumerHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
        }

        /**
         * The layout is inflated with attach set to false and then added by hand, so bind works on
         * the layout's own root rather than on the parent; passing attachToParent true with a null
         * parent makes addView throw NullPointerException.
         */
        @NonNull
        public static ActivityConsumerHistoryBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_consumer_history, parent, false);
        if (attachToParent) {
        parent.addView(root);
        }
        return bind(root);
        }

        @NonNull
        public static ActivityConsumerHistoryBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        // This is done to optimize the compiled bytecode for size and performance.
        int id;
// id is set before each lookup, so when a view is missing, the break leaves id holding that view's
// id. For example, if el_usage is found but history_not_found is not, the remaining two lookups
// are skipped and the error names history_not_found.
missingId:
        {
        id = R.id.el_usage;
        ExpandableListView elUsage = ViewBindings.findChildViewById(rootView, id);
        if (elUsage == null) {
        break missingId;
        }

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

        id = R.id.swipeRefreshLayout;
        SmartRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
        if (swipeRefreshLayout == null) {
        break missingId;
        }

        return new ActivityConsumerHistoryBinding((RelativeLayout) rootView, elUsage,
        historyNotFound, progressBar, swipeRefreshLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        }
