// Stand-in for com.jess.ui's TwoWayAbsListView (no registry serves it), own code written from the
// app's calls: the base of the two-way grid and the LayoutParams that its cells take.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class TwoWayAbsListView extends ViewGroup {

    public TwoWayAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
