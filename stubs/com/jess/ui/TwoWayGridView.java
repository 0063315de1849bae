// Stand-in for com.jess.ui's TwoWayGridView (no registry serves it), own code written from the
// app's calls: a horizontal grid that lays the adapter's views out in columns, as many rows as its
// height holds, asks for a position's view only when that position is in view, scrolls sideways
// by a touch drag and binds the shown views again when the adapter reports a change. A change
// reported while the grid is binding is left alone, so that an adapter that reports one from
// getView doesn't bind again at once.
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TwoWayGridView extends TwoWayAbsListView {
    private final int touchSlop;
    private ListAdapter adapter;
    private int cellWidth;
    private int cellHeight;
    private int scrollOffset;
    private boolean binding;
    private boolean dirty = true;
    private float downX;
    private float lastX;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (!binding) {
                dirty = true;
                requestLayout();
            }
        }
    };

    /**
     * The attributes are passed up but never read here, so XML settings such as scroll direction
     * have no effect, unlike in the real grid.
     */
    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        removeAllViews();
        scrollOffset = 0;
        dirty = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed || dirty) {
            bind();
        }
    }

    private void bind() {
        dirty = false;
        if (adapter == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        binding = true;
        List<View> spare = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            spare.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int rows = rows();
        for (int pos = scrollOffset / Math.max(1, cellWidth) * rows; pos < adapter.getCount(); pos++) {
            if (cellWidth > 0 && pos / rows * cellWidth - scrollOffset >= getWidth()) {
                break;
            }
            View child = obtain(pos, spare);
            if (cellWidth == 0) {
                // The first cell, in view before any scroll, tells the cell size.
                cellWidth = Math.max(1, child.getMeasuredWidth());
                cellHeight = Math.max(1, child.getMeasuredHeight());
                rows = rows();
            }
            int left = pos / rows * cellWidth - scrollOffset;
            int top = pos % rows * cellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        binding = false;
    }

    private View obtain(int pos, List<View> spare) {
        View convertView = spare.isEmpty() ? null : spare.remove(0);
        View child = adapter.getView(pos, convertView, this);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        child.measure(measureSpec(params.width), measureSpec(params.height));
        addViewInLayout(child, -1, params, true);
        return child;
    }

    private static int measureSpec(int size) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    private int rows() {
        return cellHeight == 0 ? 1 : Math.max(1, getHeight() / cellHeight);
    }

    private void scrollSideways(int dx) {
        int columns = (adapter.getCount() + rows() - 1) / rows();
        int maxOffset = Math.max(0, columns * cellWidth - getWidth());
        int offset = Math.max(0, Math.min(scrollOffset + dx, maxOffset));
        if (offset != scrollOffset) {
            scrollOffset = offset;
            dirty = true;
            requestLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastX = downX;
                return false;
            case MotionEvent.ACTION_MOVE:
                // A sideways move past the touch slop is a drag of the grid, not a tap on a cell.
                return Math.abs(ev.getX() - downX) > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastX = downX;
                break;
            case MotionEvent.ACTION_MOVE:
                // The grid scrolls only as the finger moves, with no fling after release, unlike
                // the real grid.
                scrollSideways((int) (lastX - ev.getX()));
                lastX = ev.getX();
                break;
            default:
                break;
        }
        return true;
    }
}
