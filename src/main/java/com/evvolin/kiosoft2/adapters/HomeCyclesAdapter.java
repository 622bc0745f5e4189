/*
 * Binds a list of running machines to cards, one per entry. The adapter keeps the list it is
 * given, not a copy; updateAdapter swaps in a new list and redraws every card, so a change made to
 * the list elsewhere shows only after a notify call.
 */
package com.evvolin.kiosoft2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvolin.kiosoft2.R;
import com.evvolin.kiosoft2.models.RoomStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * My Cycles on the home screen: one card per running machine, its label and the minutes left
 * (a machine in its hour to be emptied shows done).
 */
public class HomeCyclesAdapter extends RecyclerView.Adapter<HomeCyclesAdapter.ViewHolder> {
    public Context context;
    public List<RoomStatus> dataSet;

    public HomeCyclesAdapter(Context context, List<RoomStatus> dataSet) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and binding never see null.
        this.dataSet = dataSet == null ? new ArrayList<>() : dataSet;
    }

    public void updateAdapter(List<RoomStatus> list) {
        dataSet = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_home_cycle, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RoomStatus status = dataSet.get(position);
        holder.machine.setText(status.getLabelId());
        // For a machine in its hour to be emptied, the remaining time is not shown.
        if (status.isInHour()) {
            holder.time.setText(R.string.home_cycle_done);
        } else {
            // whole minutes, rounded up: a machine with 30 s left shows 1 min
            long minutes = (status.getRemainingTime() + 59999) / 60000;
            // Exactly 120000 ms gives 179999 / 60000 = 2 minutes, 120001 ms gives 3, and 0 ms
            // gives 0.
            holder.time.setText(context.getString(R.string.home_cycle_minutes_left, minutes));
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView machine;
        public final TextView time;

        public ViewHolder(View itemView) {
            super(itemView);
            machine = itemView.findViewById(R.id.tv_cycle_machine);
            time = itemView.findViewById(R.id.tv_cycle_time);
        }
    }
}
