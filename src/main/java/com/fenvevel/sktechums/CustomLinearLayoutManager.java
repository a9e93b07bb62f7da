/*
 * A LinearLayoutManager whose smoothScrollToPosition animates at a fixed, slower pace. It builds a
 * one-off LinearSmoothScroller that takes its direction from this manager's scroll vector and its
 * speed from its own per-pixel rate. The three constructors pass straight through to the parent.
 */
package com.fenvevel.sktechums;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            // Time in milliseconds to scroll one inch; a larger value makes the scroll slower.
            private static final float MILLISECONDS_PER_INCH = 200f;

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            // This returns the milliseconds it takes to
            // scroll one pixel.
            @Override
            public float calculateSpeedPerPixel
                    (DisplayMetrics displayMetrics) {
                // Dividing by densityDpi turns the per-inch time into a per-pixel time, so the
                // scroll covers the same physical distance per second on every screen. At 160 dpi
                // this is 1.25 ms per pixel, so 800 px take about a second; at 400 dpi it is 0.5
                // ms per pixel.
                return  MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };

        // A new scroller is made on each call, and starting it replaces any smooth scroll that is
        // already running.
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
