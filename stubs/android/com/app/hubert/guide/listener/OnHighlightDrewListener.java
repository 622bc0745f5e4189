// Stand-in for NewbieGuide's OnHighlightDrewListener (see NewbieGuide.java): draws over a
// highlight once its area has been cut out.
package com.app.hubert.guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface OnHighlightDrewListener {
    void onHighlightDrew(Canvas canvas, RectF rectF);
}
