/*
 * Both public methods end in show(), which lists strings in a single-choice ListView inside a
 * focusable PopupWindow dropped under the anchor. A tap reports the tapped position and then
 * dismisses, and every dismissal, by tap or by a touch outside, calls onDismissL. Positions index
 * the list that was passed in, so for wallets position 2 means wallets.get(2).
 */
package com.evvolin.kiosoft2.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.api.data.AccountBalance;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down lists under a view: the wallets to pay from, and the history filters.
 */
public class CommmonPopWindow {

    public interface UserClickListener {
        void getUserPosition(int position);

        void onDismissL();
    }

    public static void showWallet(Activity activity, View anchor, int selected, List<AccountBalance.AccountBalanceBean> wallets, UserClickListener listener) {
        // Names follow wallet order, so a reported position maps back to the same index of
        // wallets.
        List<String> names = new ArrayList<>();
        for (AccountBalance.AccountBalanceBean wallet : wallets) {
            names.add(wallet.getName());
        }
        show(activity, anchor, selected, names, listener);
    }

    public static void showUseFilter(Activity activity, RelativeLayout anchor, int selected, List<String> filters, UserClickListener listener) {
        show(activity, anchor, selected, filters, listener);
    }

    private static void show(Activity activity, View anchor, int selected, List<String> items, UserClickListener listener) {
        View content = LayoutInflater.from(activity).inflate(R.layout.popwindow_list, null);
        ListView listView = content.findViewById(R.id.lv_pop_list);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Marks the current choice; selected is an index into items.
        listView.setItemChecked(selected, true);
        // An anchor not yet laid out has width 0, so the popup then spans the parent instead of
        // collapsing; the last argument makes it focusable.
        PopupWindow popupWindow = new PopupWindow(content, anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set so that touches outside can dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        // Evaluating listener::onDismissL throws at once when listener is null, so a listener is
        // required.
        popupWindow.setOnDismissListener(listener::onDismissL);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            listener.getUserPosition(position);
            // Dismissing after the report means the dismiss listener runs second, so onDismissL
            // always follows getUserPosition.
            popupWindow.dismiss();
        });
        popupWindow.showAsDropDown(anchor);
    }
}
