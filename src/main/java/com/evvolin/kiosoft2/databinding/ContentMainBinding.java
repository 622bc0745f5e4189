/*
 * Holds typed references to the views of the content_main layout, so callers need no findViewById
 * of their own. Both inflate overloads inflate the layout and hand the root to bind. bind looks up
 * each required child by ID in a fixed order and builds the binding only when all are present; the
 * first one it cannot find ends the lookup with a NullPointerException naming that ID. The root
 * itself must be a RelativeLayout, and it is exposed twice, as getRoot() and as rlContentMain.
 * Every view field is final and set once in the private constructor.
 */
package com.evvolin.kiosoft2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evvolin.kiosoft2.R;

/**
 * Binding for the home screen's content_main layout; its root is rlContentMain.
 */
public final class ContentMainBinding implements ViewBinding {
/**
 * The layout's root, returned by getRoot(); it is the same object as rlContentMain.
 */
@NonNull
private final RelativeLayout rootView;

@NonNull
public final RelativeLayout rlContentMain;

/**
 * ConstraintLayout Groups apply their visibility to each view they reference, so showing or hiding
 * one Group toggles a whole set of views at once.
 */
@NonNull
public final Group gMyCyclesGroup;

@NonNull
public final Group gScanQrCodeGroup;

@NonNull
public final ImageView ivAddFunds;

@NonNull
public final ImageView ivChangeWalletIcon;

@NonNull
public final ImageView ivCyclesClickLeft;

@NonNull
public final ImageView ivCyclesClickRight;

@NonNull
public final LinearLayout llChangeWallet;

@NonNull
public final RelativeLayout rlInputMachineNumber;

@NonNull
public final RelativeLayout rlRefill;

@NonNull
public final RelativeLayout rlScanQrCode;

@NonNull
public final RecyclerView rvCycleList;

@NonNull
public final ScrollView svRootScrollView;

@NonNull
public final TextView tvAddCard;

@NonNull
public final TextView tvBonusBalance;

@NonNull
public final TextView tvChangeWalletName;

@NonNull
public final TextView tvCreditBalance;

@NonNull
public final TextView tvPointsBalance;

@NonNull
public final TextView ultvTransStatus;

/**
 * Only bind calls this, and only after every lookup has succeeded, so no argument is null here.
 */
private ContentMainBinding(@NonNull RelativeLayout rootView,
        @NonNull RelativeLayout rlContentMain,
        @NonNull Group gMyCyclesGroup,
        @NonNull Group gScanQrCodeGroup,
        @NonNull ImageView ivAddFunds,
        @NonNull ImageView ivChangeWalletIcon,
        @NonNull ImageView ivCyclesClickLeft,
        @NonNull ImageView ivCyclesClickRight,
        @NonNull LinearLayout llChangeWallet,
        @NonNull RelativeLayout rlInputMachineNumber,
        @NonNull RelativeLayout rlRefill,
        @NonNull RelativeLayout rlScanQrCode,
        @NonNull RecyclerView rvCycleList,
        @NonNull ScrollView svRootScrollView,
        @NonNull TextView tvAddCard,
        @NonNull TextView tvBonusBalance,
        @NonNull TextView tvChangeWalletName,
        @NonNull TextView tvCreditBalance,
        @NonNull TextView tvPointsBalance,
        @NonNull TextView ultvTransStatus) {
        this.rootView = rootView;
        this.rlContentMain = rlContentMain;
        this.gMyCyclesGroup = gMyCyclesGroup;
        this.gScanQrCodeGroup = gScanQrCodeGroup;
        this.ivAddFunds = ivAddFunds;
        this.ivChangeWalletIcon = ivChangeWalletIcon;
        this.ivCyclesClickLeft = ivCyclesClickLeft;
        this.ivCyclesClickRight = ivCyclesClickRight;
        this.llChangeWallet = llChangeWallet;
        this.rlInputMachineNumber = rlInputMachineNumber;
        this.rlRefill = rlRefill;
        this.rlScanQrCode = rlScanQrCode;
        this.rvCycleList = rvCycleList;
        this.svRootScrollView = svRootScrollView;
        this.tvAddCard = tvAddCard;
        this.tvBonusBalance = tvBonusBalance;
        this.tvChangeWalletName = tvChangeWalletName;
        this.tvCreditBalance = tvCreditBalance;
        this.tvPointsBalance = tvPointsBalance;
        this.ultvTransStatus = ultvTransStatus;
        }

/**
 * Implements ViewBinding but returns the narrower RelativeLayout type.
 */
@Override
@NonNull
public RelativeLayout getRoot() {
        return rootView;
        }

        /**
         * Inflates without a parent, so the root gets no layout params from a container and is not
         * attached to any view.
         */
        @NonNull
        public static ContentMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
        }

        @NonNull
        public static ContentMainBinding inflate(@NonNull LayoutInflater inflater,
@Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params that fit
        // the parent, while leaving the adding to the step below; a null parent is accepted here.
        View root = inflater.inflate(R.layout.content_main, parent, false);
        // When attachToParent is true, parent must be non-null, or addView throws a
        // NullPointerException.
        if (attachToParent) {
        parent.addView(root);
        }
        return bind(root);
        }

        @NonNull
        public static ContentMainBinding bind(@NonNull View rootView) {
        // id is set before every lookup, so after a break it still holds the ID that was not
        // found, which the code after the block turns into a name.
        int id;
// Each failed lookup breaks out of this labelled block instead of returning, so all failures share
// the one error path at its end; reaching the return means every required child was found.
missingId:
        {
        id = R.id.g_my_cycles_group;
        // findChildViewById searches the views below rootView, not rootView itself, and returns
        // null when none has the ID; e.g. if g_my_cycles_group is absent, the checks stop here and
        // the error names that ID, whatever else is missing.
        Group gMyCyclesGroup = ViewBindings.findChildViewById(rootView, id);
        if (gMyCyclesGroup == null) {
        break missingId;
        }

        id = R.id.g_scan_qr_code_group;
        Group gScanQrCodeGroup = ViewBindings.findChildViewById(rootView, id);
        if (gScanQrCodeGroup == null) {
        break missingId;
        }

        id = R.id.iv_add_funds;
        ImageView ivAddFunds = ViewBindings.findChildViewById(rootView, id);
        if (ivAddFunds == null) {
        break missingId;
        }

        id = R.id.iv_change_wallet_icon;
        ImageView ivChangeWalletIcon = ViewBindings.findChildViewById(rootView, id);
        if (ivChangeWalletIcon == null) {
        break missingId;
        }

        id = R.id.iv_cycles_click_left;
        ImageView ivCyclesClickLeft = ViewBindings.findChildViewById(rootView, id);
        if (ivCyclesClickLeft == null) {
        break missingId;
        }

        id = R.id.iv_cycles_click_right;
        ImageView ivCyclesClickRight = ViewBindings.findChildViewById(rootView, id);
        if (ivCyclesClickRight == null) {
        break missingId;
        }

        id = R.id.ll_change_wallet;
        LinearLayout llChangeWallet = ViewBindings.findChildViewById(rootView, id);
        if (llChangeWallet == null) {
        break missingId;
        }

        id = R.id.rl_input_machine_number;
        RelativeLayout rlInputMachineNumber = ViewBindings.findChildViewById(rootView, id);
        if (rlInputMachineNumber == null) {
        break missingId;
        }

        id = R.id.rl_refill;
        RelativeLayout rlRefill = ViewBindings.findChildViewById(rootView, id);
        if (rlRefill == null) {
        break missingId;
        }

        id = R.id.rl_scan_qr_code;
        RelativeLayout rlScanQrCode = ViewBindings.findChildViewById(rootView, id);
        if (rlScanQrCode == null) {
        break missingId;
        }

        id = R.id.rv_cycle_list;
        RecyclerView rvCycleList = ViewBindings.findChildViewById(rootView, id);
        if (rvCycleList == null) {
        break missingId;
        }

        id = R.id.sv_root_scroll_view;
        ScrollView svRootScrollView = ViewBindings.findChildViewById(rootView, id);
        if (svRootScrollView == null) {
        break missingId;
        }

        id = R.id.tv_add_card;
        TextView tvAddCard = ViewBindings.findChildViewById(rootView, id);
        if (tvAddCard == null) {
        break missingId;
        }

        id = R.id.tv_bonus_balance;
        TextView tvBonusBalance = ViewBindings.findChildViewById(rootView, id);
        if (tvBonusBalance == null) {
        break missingId;
        }

        id = R.id.tv_change_wallet_name;
        TextView tvChangeWalletName = ViewBindings.findChildViewById(rootView, id);
        if (tvChangeWalletName == null) {
        break missingId;
        }

        id = R.id.tv_credit_balance;
        TextView tvCreditBalance = ViewBindings.findChildViewById(rootView, id);
        if (tvCreditBalance == null) {
        break missingId;
        }

        id = R.id.tv_points_balance;
        TextView tvPointsBalance = ViewBindings.findChildViewById(rootView, id);
        if (tvPointsBalance == null) {
        break missingId;
        }

        id = R.id.ultv_trans_status;
        TextView ultvTransStatus = ViewBindings.findChildViewById(rootView, id);
        if (ultvTransStatus == null) {
        break missingId;
        }

        // The root is not looked up by ID but cast, so a layout whose root is not a RelativeLayout
        // fails here with a ClassCastException rather than the missing-ID error.
        RelativeLayout rlContentMain = (RelativeLayout) rootView;
        return new ContentMainBinding((RelativeLayout) rootView, rlContentMain, gMyCyclesGroup, gScanQrCodeGroup, ivAddFunds, ivChangeWalletIcon, ivCyclesClickLeft, ivCyclesClickRight, llChangeWallet, rlInputMachineNumber, rlRefill, rlScanQrCode, rvCycleList, svRootScrollView, tvAddCard, tvBonusBalance, tvChangeWalletName, tvCreditBalance, tvPointsBalance, ultvTransStatus);
        }
        // Reached only through a break; getResourceName turns the numeric ID into its full
        // resource name, in the form package:type/entry, so the message says which view the layout
        // lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        }
