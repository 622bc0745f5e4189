// Stand-in for NewbieGuide's GuideLayout (see NewbieGuide.java): one guide page over the whole
// window: a dimmed background with the highlighted views cut out where they are on screen (none
// while a view is hidden), and the page's layout on top.
// A tap on a clickToRemove view, or anywhere if the page is everywhere-cancelable, dismisses it.
package com.app.hubert.guide.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

public class GuideLayout extends FrameLayout {
    private static final int BACKGROUND = 0xB2000000;

    private final GuidePage page;
    private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GuideLayout(Context context, GuidePage page, final Controller controller) {
        super(context);
        this.page = page;
        setWillNotDraw(false);
        setClickable(true);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (page.getLayoutResId() != 0) {
            View content = LayoutInflater.from(context).inflate(page.getLayoutResId(), this, false);
            addView(content);
            for (int id : page.getClickToRemoveIds()) {
                View v = content.findViewById(id);
                if (v != null) {
                    v.setOnClickListener(view -> controller.onPageDismissed());
                }
            }
        }
        if (page.isEverywhereCancelable()) {
            setOnClickListener(view -> controller.onPageDismissed());
        }
    }

    // Draws again after each layout of the window, so the cut-out follows the highlighted views.
    private final ViewTreeObserver.OnGlobalLayoutListener follow = this::invalidate;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(follow);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(follow);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(BACKGROUND);
        int[] own = new int[2];
        getLocationInWindow(own);
        for (HighLight highLight : page.getHighLights()) {
            RectF rect = highLight.getRectF(own);
            if (rect == null) {
                continue;
            }
            if (highLight.getShape() == HighLight.Shape.RECTANGLE) {
                canvas.drawRoundRect(rect, highLight.getRound(), highLight.getRound(), clear);
            }
            if (highLight.getOptions() != null && highLight.getOptions().onHighlightDrewListener != null) {
                highLight.getOptions().onHighlightDrewListener.onHighlightDrew(canvas, rect);
            }
        }
        canvas.restoreToCount(layer);
    }
}
