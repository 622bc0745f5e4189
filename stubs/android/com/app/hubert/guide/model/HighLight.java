// Stand-in for NewbieGuide's HighLight (see NewbieGuide.java): a view cut out of a guide page's
// dimmed background, with its shape, corner radius and padding.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {

    public enum Shape {
        RECTANGLE
    }

    private final View view;
    private final Shape shape;
    private final int round;
    private final int padding;
    private final HighlightOptions options;

    public HighLight(View view, Shape shape, int round, int padding, HighlightOptions options) {
        this.view = view;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
        this.options = options;
    }

    /**
     * The view's bounds plus padding where it is now, relative to a layout at the given window
     * location; null while the view is not on screen (it or a parent hidden or detached).
     */
    public RectF getRectF(int[] layoutLocation) {
        if (!view.isShown()) {
            return null;
        }
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        float left = loc[0] - layoutLocation[0] - padding;
        float top = loc[1] - layoutLocation[1] - padding;
        return new RectF(left, top, left + view.getWidth() + 2 * padding, top + view.getHeight() + 2 * padding);
    }

    public Shape getShape() {
        return shape;
    }

    public int getRound() {
        return round;
    }

    public HighlightOptions getOptions() {
        return options;
    }
}
