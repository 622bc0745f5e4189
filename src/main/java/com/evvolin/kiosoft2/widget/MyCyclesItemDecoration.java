/*
 * Gives every card 8dp, converted to pixels once in the constructor, on its left and right.
 * Neighbouring cards therefore sit 16dp apart, and the first and last keep 8dp at the list's ends.
 */
package com.evvolin.kiosoft2.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvolin.kiosoft2.utils.Utils;

/**
 * Spacing between the cards of the horizontal My Cycles list.
 */
public class MyCyclesItemDecoration extends RecyclerView.ItemDecoration {
    public int space;

    public MyCyclesItemDecoration(Context context) {
        space = Utils.dip2px(context, 8.0F);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
    }
}
