// Stand-in for com.scwang.smartrefresh.layout 1.x (not served by the registries; 2.x has other
// packages): a pull-to-refresh and load-more layout. It holds one scrolling content view; pulled
// down from the content's top past the header's height it refreshes, pulled up from the
// content's end past the footer's height it loads more (unless told there is no more data). The
// listener's finishRefresh/finishLoadMore put the content back.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    public ClassicsHeader header;
    public ClassicsFooter footer;
    public OnRefreshLoadMoreListener listener;
    public boolean refreshing, loading, noMoreData;
    public int offset; // > 0 pulled down, < 0 pulled up
    private final int trigger, touchSlop;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        trigger = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    public RefreshLayout setRefreshHeader(ClassicsHeader header) {
        if (this.header != null) removeView(this.header);
        this.header = header;
        addView(header);
        return this;
    }

    public RefreshLayout setRefreshFooter(ClassicsFooter footer) {
        if (this.footer != null) removeView(this.footer);
        this.footer = footer;
        addView(footer);
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (refreshing && header != null) header.setText(ClassicsHeader.REFRESH_HEADER_FINISH);
        refreshing = false;
        if (offset > 0) moveTo(0);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (loading && footer != null) footer.setText(noMoreData ? ClassicsFooter.REFRESH_FOOTER_NOTHING : ClassicsFooter.REFRESH_FOOTER_FINISH);
        loading = false;
        if (offset < 0) moveTo(0);
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (footer != null) footer.setText(noMoreData ? ClassicsFooter.REFRESH_FOOTER_NOTHING : ClassicsFooter.REFRESH_FOOTER_PULLING);
        return this;
    }

    /**
     * The offset only feeds the next onLayout, so the content jumps straight to it, whereas the
     * library animates the content's return.
     */
    private void moveTo(int offset) {
        this.offset = offset;
        requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && content != null && !refreshing && !loading) {
            float dy = ev.getY() - downY;
            return dy > touchSlop && !content.canScrollVertically(-1) || dy < -touchSlop && !content.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (refreshing || loading) return true;
                int pulled = (int) ((ev.getY() - downY) / 2); // the content follows at half the finger's pace
                if (pulled > 0 && header != null) {
                    header.setText(pulled >= trigger ? ClassicsHeader.REFRESH_HEADER_RELEASE : ClassicsHeader.REFRESH_HEADER_PULLING);
                } else if (pulled < 0 && footer != null && !noMoreData) {
                    footer.setText(-pulled >= trigger ? ClassicsFooter.REFRESH_FOOTER_RELEASE : ClassicsFooter.REFRESH_FOOTER_PULLING);
                }
                moveTo(pulled);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (refreshing || loading) return true;
                if (offset >= trigger && header != null) {
                    refreshing = true;
                    header.setText(ClassicsHeader.REFRESH_HEADER_REFRESHING);
                    moveTo(trigger);
                    if (listener != null) listener.onRefresh(this);
                } else if (offset <= -trigger && footer != null && !noMoreData) {
                    loading = true;
                    footer.setText(ClassicsFooter.REFRESH_FOOTER_LOADING);
                    moveTo(-trigger);
                    if (listener != null) listener.onLoadMore(this);
                } else {
                    moveTo(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int h = child == header || child == footer ? trigger : height;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        View content = content();
        if (content != null) content.layout(0, offset, width, height + offset);
        if (header != null) header.layout(0, offset - trigger, width, offset);
        if (footer != null) footer.layout(0, height + offset, width, height + offset + trigger);
    }
}
