/*
 * Feeds an expandable list from one list of transactions: each entry is a group, and every entry
 * but a Holder has a single child that shows more of the same entry. Pages are replaced or
 * appended, the ad placeholder is added or removed, and each of these calls redraws the list. Each
 * group row compares its transaction time with the saved QR code record from ConfigManager, and a
 * tap on its QR link goes to the listener.
 */
package com.evvolin.kiosoft2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.config.ConfigManager;
import com.evvolin.kiosoft2.models.HistoryPoints;
import com.evvolin.kiosoft2.models.QRCodeTimeoutBySave;
import com.evvolin.kiosoft2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The transaction history: a row per transaction (time, kind, amount), opened to its details
 * (machine, transaction number, sub-account). The transaction the saved QR code was made for
 * offers the code again while it is saved. A "Holder" row is the space for the banner ad.
 */
public class HistoryExpanAdapter extends BaseExpandableListAdapter {

    public interface OnQRCodeClickListener {
        void onQRCodeClick();
    }

    public final Context context;
    public final List<HistoryPoints.TransactionsBean> data = new ArrayList<>();
    /**
     * May stay null; a tap on the QR link then does nothing.
     */
    public OnQRCodeClickListener qrCodeClickListener;

    public HistoryExpanAdapter(Context context) {
        this.context = context;
    }

    public void setOnQRCodeClickListener(OnQRCodeClickListener listener) {
        qrCodeClickListener = listener;
    }

    /**
     * Replaces all rows, an ad placeholder included; a null list leaves the adapter empty. The
     * entries are copied into data, so later changes to the caller's list do not show.
     */
    public void setDateAdapter(List<HistoryPoints.TransactionsBean> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends a page after the current rows; a null list adds nothing but still redraws.
     */
    public void addDateAdapter(List<HistoryPoints.TransactionsBean> list) {
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    public void addAdData(HistoryPoints.TransactionsBean adItem) {
        data.add(adItem);
        notifyDataSetChanged();
    }

    /**
     * Drops the first entry equal to adItem; if there is none, the rows stay as they are.
     */
    public void removeAdData(HistoryPoints.TransactionsBean adItem) {
        data.remove(adItem);
        notifyDataSetChanged();
    }

    private static boolean isHolder(HistoryPoints.TransactionsBean item) {
        // Calling equals on the literal makes a null type count as not a Holder.
        return "Holder".equals(item.getTrans_type());
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A Holder row has no child, so it cannot be opened; every other row has one detail child.
        return isHolder(data.get(groupPosition)) ? 0 : 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the group's own bean, since the details are more fields of that
        // transaction.
        return data.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when a row is added or removed, so they are not stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_history_group, parent, false);
        HistoryPoints.TransactionsBean item = data.get(groupPosition);
        if (isHolder(item)) {
            // The holder row is inflated but kept invisible, so it holds its height as space for
            // the banner.
            view.setVisibility(View.INVISIBLE);
            return view;
        }
        // Any other type, null included, shows as usage with a minus: a refill of amount x shows
        // "+" and Utils.formatMoney(x), a usage shows "-" and the same.
        boolean refill = "refill".equals(item.getTrans_type());
        ((TextView) view.findViewById(R.id.tv_history_time)).setText(item.getTransaction_time());
        ((TextView) view.findViewById(R.id.tv_history_type)).setText(refill ? R.string.refill : R.string.usage);
        ((TextView) view.findViewById(R.id.tv_history_amount)).setText((refill ? "+" : "-") + Utils.formatMoney(item.getAmount()));
        TextView qrCode = view.findViewById(R.id.tv_history_qrcode);
        QRCodeTimeoutBySave saved = ConfigManager.getQRCodeTimeout();
        // The QR link shows only on the row whose time equals the saved record's time exactly;
        // with no saved record, or one without a time, no row shows it.
        if (saved != null && saved.getTransactionTime() != null && saved.getTransactionTime().equals(item.getTransaction_time())) {
            qrCode.setVisibility(View.VISIBLE);
            qrCode.setOnClickListener(v -> {
                if (qrCodeClickListener != null) qrCodeClickListener.onQRCodeClick();
            });
        } else {
            qrCode.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_history_child, parent, false);
        HistoryPoints.TransactionsBean item = data.get(groupPosition);
        ((TextView) view.findViewById(R.id.tv_history_machine)).setText(context.getString(R.string.history_machine, item.getMachine()));
        ((TextView) view.findViewById(R.id.tv_history_id)).setText(context.getString(R.string.history_trans_id, item.getPrimary_id()));
        TextView sub = view.findViewById(R.id.tv_history_sub);
        String subAccount = item.getSub_account_number();
        // The text is set in both cases, but the line shows only when there is a sub-account
        // number.
        sub.setVisibility(subAccount == null || subAccount.isEmpty() ? View.GONE : View.VISIBLE);
        sub.setText(context.getString(R.string.history_sub_account, subAccount));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children show details only; a tap on one is not treated as a selection.
        return false;
    }
}
