/*
 * Makes smoothScrollToPosition use a LinearSmoothScroller with a fixed time per inch, so
 * programmatic smooth scrolls cover the same physical distance in the same time at any screen
 * density.
 */
package com.velrivik.module_home.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {
    /**
     * Larger than LinearSmoothScroller's default of 25, so these scrolls are slower than the
     * default.
     */
    private static final float MILLISECONDS_PER_INCH =500f ;

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Gives milliseconds per pixel: at 480 dpi, 500 / 480 ≈ 1.04 ms, so a 1000-pixel
                // scroll takes about 1.04 s.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };


        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);

    }

    public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
